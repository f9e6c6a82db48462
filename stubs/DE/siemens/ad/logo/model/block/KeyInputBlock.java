// Stand-in for the host editor's block class: a cursor key.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class KeyInputBlock extends InputBlock {

    public KeyInputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "K", false);
    }
}
