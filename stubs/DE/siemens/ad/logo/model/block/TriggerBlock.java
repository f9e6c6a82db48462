// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.TriggerParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class TriggerBlock extends Block {

    public TriggerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new TriggerParameter(), false, "Fre");
    }
}
