// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Analog;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class MaxMinBlock extends Block {

    public MaxMinBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new Analog(), true, "En", "S1", "S2", "R", "~Ax");
    }
}
