// Stand-in for the host editor's block class: the constant 1.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class HighBlock extends Block {

    public HighBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "hi", null, false);
    }

    public boolean calculateBinaryValue() {
        return true;
    }
}
