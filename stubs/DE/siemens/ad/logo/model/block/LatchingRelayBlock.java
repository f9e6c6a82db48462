// Stand-in for the host editor's block class: the latching relay, S sets, R resets and wins.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.BlockParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class LatchingRelayBlock extends Block {

    public LatchingRelayBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new BlockParameter(), false, "S", "R");
    }

    public void update() {
        if (in(1)) {
            fValue = false;
        } else if (in(0)) {
            fValue = true;
        }
    }
}
