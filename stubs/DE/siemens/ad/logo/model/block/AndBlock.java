// Stand-in for the host editor's block class: AND, open inputs at 1.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AndBlock extends Block {

    public AndBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", null, false, "1", "2", "3", "4");
    }

    public void update() {
        fValue = gate(true);
    }
}
