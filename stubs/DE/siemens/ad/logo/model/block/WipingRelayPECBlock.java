// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.TimeProtectionParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class WipingRelayPECBlock extends Block {

    public WipingRelayPECBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new TimeProtectionParameter(), false, "Trg", "R");
    }
}
