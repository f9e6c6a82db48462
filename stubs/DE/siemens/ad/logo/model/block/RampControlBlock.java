// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.RampControlParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class RampControlBlock extends Block {

    public RampControlBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new RampControlParameter(), true, "En", "Sel", "St");
    }
}
