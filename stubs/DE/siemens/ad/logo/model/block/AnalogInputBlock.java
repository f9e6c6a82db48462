// Stand-in for the host editor's block class: an analog input.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.AnalogInputSimulationParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogInputBlock extends InputBlock {

    public AnalogInputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "AI", true);
        fSimulationParameter = new AnalogInputSimulationParameter();
    }
}
