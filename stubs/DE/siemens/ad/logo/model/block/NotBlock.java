// Stand-in for the host editor's block class: NOT.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class NotBlock extends Block {

    public NotBlock() {
        this(null);
    }

    public NotBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", null, false, "1");
    }

    public void update() {
        fValue = !in(0);
    }
}
