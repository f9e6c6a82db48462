// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Analog;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class Float2IntegerBlock extends Block {

    public Float2IntegerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new Analog(), false, "~Ax");
    }
}
