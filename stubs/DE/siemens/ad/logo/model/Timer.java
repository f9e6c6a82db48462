// Stand-in for the host editor's class: a timer's set time.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.TimeValueProperties;

public class Timer extends TimeValueProperties {

    public void setParamTime(TimeUnit time) {
        setCurrentValue(time);
    }
}
