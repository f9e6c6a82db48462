// Stand-in for the host editor's class: the parameter of a block with one time.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.TimeValueProperties;

public class TimeProtectionParameter extends BlockParameter {

    private final Timer fT = new Timer();

    public Timer getTimer() {
        return fT;
    }

    public TimeValueProperties getParamTime() {
        return fT;
    }

    public void setParamTime(TimeValueProperties time) {
        fT.setCurrentValue(time.getCurrentValue());
    }
}
