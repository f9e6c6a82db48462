// Stand-in for the host editor's class: a time value of a parameter.
package DE.siemens.ad.logo.util;

import DE.siemens.ad.logo.model.Seconds;
import DE.siemens.ad.logo.model.TimeUnit;

import java.io.Serializable;

public class TimeValueProperties implements Serializable {

    private TimeUnit fCurrentValue = new Seconds();

    public TimeUnit getCurrentValue() {
        return fCurrentValue;
    }

    public void setCurrentValue(TimeUnit value) {
        fCurrentValue = value;
    }

    public String toString() {
        return fCurrentValue.getTimeAsString();
    }
}
