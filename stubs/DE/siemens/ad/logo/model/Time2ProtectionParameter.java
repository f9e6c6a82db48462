// Stand-in for the host editor's class: the parameter of a block with an on and an off time.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.TimeValueProperties;

public class Time2ProtectionParameter extends BlockParameter {

    private final Timer fTH = new Timer();

    private final Timer fTL = new Timer();

    public Timer getHTimer() {
        return fTH;
    }

    public Timer getLTimer() {
        return fTL;
    }

    public TimeValueProperties getHTimerParamTime() {
        return fTH;
    }

    public void setHTimerParamTime(TimeValueProperties time) {
        fTH.setCurrentValue(time.getCurrentValue());
    }

    public TimeValueProperties getLTimerParamTime() {
        return fTL;
    }

    public void setLTimerParamTime(TimeValueProperties time) {
        fTL.setCurrentValue(time.getCurrentValue());
    }
}
