// Stand-in for the host editor's block class: NAND with edge: 1 for the cycle in which the NAND becomes 1.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class PecNandBlock extends Block {

    public PecNandBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", null, false, "1", "2", "3", "4");
    }

    public void update() {
        boolean nand = !gate(true);
        fValue = nand && !fPrevious;
        fPrevious = nand;
    }
}
