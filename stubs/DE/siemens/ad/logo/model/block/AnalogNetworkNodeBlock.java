// Stand-in for the host editor's block class: an analog network input.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogNetworkNodeBlock extends Block {

    public AnalogNetworkNodeBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "NAI", null, true);
    }
}
