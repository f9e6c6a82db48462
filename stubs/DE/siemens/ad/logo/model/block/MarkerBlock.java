// Stand-in for the host editor's block class: a marker.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class MarkerBlock extends OutputBlock {

    public MarkerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "M", "1");
    }
}
