// Stand-in for the host editor's block class: NOR, open inputs at 0.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class NorBlock extends Block {

    public NorBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", null, false, "1", "2", "3", "4");
    }

    public void update() {
        fValue = !gate(false);
    }
}
