// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.BlockParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class YearClockBlock extends Block {

    public YearClockBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new BlockParameter(), false);
    }
}
