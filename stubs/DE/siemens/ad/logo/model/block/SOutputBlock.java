// Stand-in for the host editor's block class: a network output.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class SOutputBlock extends OutputBlock {

    public SOutputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "NQ", "1");
    }
}
