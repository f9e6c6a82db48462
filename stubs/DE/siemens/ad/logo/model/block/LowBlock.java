// Stand-in for the host editor's block class: the constant 0.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class LowBlock extends Block {

    public LowBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "lo", null, false);
    }
}
