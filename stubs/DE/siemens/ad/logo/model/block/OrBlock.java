// Stand-in for the host editor's block class: OR, open inputs at 0.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class OrBlock extends Block {

    public OrBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", null, false, "1", "2", "3", "4");
    }

    public void update() {
        fValue = gate(false);
    }
}
