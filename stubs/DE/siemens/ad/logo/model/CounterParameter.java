// Stand-in for the host editor's class: an up/down counter's thresholds and start value.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.IntValueProperties;

public class CounterParameter extends BlockParameter {

    private final IntValueProperties fOn = new IntValueProperties();

    private final IntValueProperties fOff = new IntValueProperties();

    private final IntValueProperties fStartValue = new IntValueProperties();

    public IntValueProperties getOn() {
        return fOn;
    }

    public IntValueProperties getOff() {
        return fOff;
    }

    public IntValueProperties getStartValue() {
        return fStartValue;
    }
}
