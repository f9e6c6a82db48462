// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.PIDParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class PIDBlock extends Block {

    public PIDBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new PIDParameter(), true, "A/M", "R", "~PV");
    }
}
