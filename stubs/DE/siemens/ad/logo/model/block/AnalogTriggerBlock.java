// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.AnalogTriggerParameter;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogTriggerBlock extends Block {

    public AnalogTriggerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new AnalogTriggerParameter(), false, "~Ax");
    }
}
