// Stand-in for the host editor's block class: a network input.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class NetworkNodeBlock extends InputBlock {

    public NetworkNodeBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "NI", false);
    }
}
