// Stand-in for the host editor's block class: an input, whose value the simulation sets.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.AbstractInputSimulationParameter;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.InputSimulationParameter;
import DE.siemens.ad.logo.model.SimulationParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class InputBlock extends Block {

    protected SimulationParameter fSimulationParameter = new InputSimulationParameter();

    public InputBlock(WiringDiagram wiringDiagram) {
        this(wiringDiagram, "I", false);
    }

    protected InputBlock(WiringDiagram wiringDiagram, String prefix, boolean analog) {
        super(wiringDiagram, prefix, null, analog);
    }

    public SimulationParameter getSimulationParameter() {
        return fSimulationParameter;
    }

    public boolean calculateBinaryValue() {
        return ((AbstractInputSimulationParameter) fSimulationParameter).getBinaryValue();
    }
}
