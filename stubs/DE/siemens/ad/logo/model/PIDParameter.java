// Stand-in for the host editor's class: a PI controller's set point, manual output, gain, direction and integral time.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.DoubleValueProperties;
import DE.siemens.ad.logo.util.IntValueProperties;
import DE.siemens.ad.logo.util.TimeValueProperties;

public class PIDParameter extends BlockParameter {

    private final IntValueProperties fSP = new IntValueProperties();

    private final IntValueProperties fMq = new IntValueProperties();

    private DoubleValueProperties fKC = new DoubleValueProperties();

    private Character fDir = '+';

    private TimeValueProperties fTI = new TimeValueProperties();

    public IntValueProperties getSetpoint() {
        return fSP;
    }

    public IntValueProperties getManualOutput() {
        return fMq;
    }

    public DoubleValueProperties getLoopGainProperties() {
        return fKC;
    }

    public void setLoopGainProperties(DoubleValueProperties gain) {
        fKC = gain;
    }

    public Character getDirection() {
        return fDir;
    }

    public void setDirection(char direction) {
        fDir = direction;
    }

    public TimeValueProperties getIntegralTime() {
        return fTI;
    }

    public void setIntegralTime(TimeValueProperties time) {
        fTI = time;
    }
}
