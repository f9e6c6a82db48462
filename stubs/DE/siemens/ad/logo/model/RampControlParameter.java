// Stand-in for the host editor's class: a ramp's two levels, its rate and its maximum output.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.IntValueProperties;

public class RampControlParameter extends BlockParameter {

    private final IntValueProperties fL1 = new IntValueProperties();

    private final IntValueProperties fL2 = new IntValueProperties();

    private final IntValueProperties fRate = new IntValueProperties();

    private IntValueProperties fMaxOutput = new IntValueProperties();

    public IntValueProperties getRamp1() {
        return fL1;
    }

    public IntValueProperties getRamp2() {
        return fL2;
    }

    public IntValueProperties getRate() {
        return fRate;
    }

    public IntValueProperties getMaxOutput() {
        return fMaxOutput;
    }

    public void setMaxOutput(IntValueProperties maxOutput) {
        fMaxOutput = maxOutput;
    }
}
