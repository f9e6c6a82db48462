// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.PWMParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class PWMBlock extends Block {

    public PWMBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new PWMParameter(), false, "En", "~Ax");
    }
}
