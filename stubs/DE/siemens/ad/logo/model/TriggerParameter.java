// Stand-in for the host editor's class: a frequency trigger's thresholds.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.IntValueProperties;

public class TriggerParameter extends BlockParameter {

    private final IntValueProperties fOn = new IntValueProperties();

    private final IntValueProperties fOff = new IntValueProperties();

    public IntValueProperties getOnThreshold() {
        return fOn;
    }

    public void setOnThreshold(int value) {
        fOn.setCurrentValue(value);
    }

    public IntValueProperties getOffThreshold() {
        return fOff;
    }

    public void setOffThreshold(int value) {
        fOff.setCurrentValue(value);
    }
}
