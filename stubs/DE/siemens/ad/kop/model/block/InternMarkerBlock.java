// Stand-in for the host editor's ladder class: an internal marker, the output of a coil that no address names.
package DE.siemens.ad.kop.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;
import DE.siemens.ad.logo.model.block.OutputBlock;

public class InternMarkerBlock extends OutputBlock {

    public InternMarkerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "IM", "1");
    }
}
