// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.BlockParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class PulseRelayBlock extends Block {

    public PulseRelayBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new BlockParameter(), false, "Trg", "S", "R");
    }
}
