// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Analog;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AverageValueBlock extends Block {

    public AverageValueBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new Analog(), true, "En", "R", "~Ax");
    }
}
