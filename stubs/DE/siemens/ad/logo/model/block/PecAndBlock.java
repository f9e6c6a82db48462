// Stand-in for the host editor's block class: AND with edge: 1 for the cycle in which the AND becomes 1.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class PecAndBlock extends Block {

    public PecAndBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", null, false, "1", "2", "3", "4");
    }

    public void update() {
        boolean and = gate(true);
        fValue = and && !fPrevious;
        fPrevious = and;
    }
}
