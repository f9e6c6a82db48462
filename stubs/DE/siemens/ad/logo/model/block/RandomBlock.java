// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.Time2ProtectionParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class RandomBlock extends Block {

    public RandomBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new Time2ProtectionParameter(), false, "En");
    }
}
