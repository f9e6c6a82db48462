// Stand-in for the host editor's block class: exclusive OR.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class XorBlock extends Block {

    public XorBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", null, false, "1", "2");
    }

    public void update() {
        fValue = in(0) != in(1);
    }
}
