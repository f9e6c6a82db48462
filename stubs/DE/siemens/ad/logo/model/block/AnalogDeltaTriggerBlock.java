// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogDeltaTriggerBlock extends Block {

    public AnalogDeltaTriggerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new AnalogDeltaTriggerParameter(), false, "~Ax");
    }
}
