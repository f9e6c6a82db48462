// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.BlockParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class SoftkeyBlock extends Block {

    public SoftkeyBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new BlockParameter(), false, "En");
    }
}
