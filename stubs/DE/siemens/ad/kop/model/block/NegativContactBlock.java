// Stand-in for the host editor's ladder class: a contact that is closed while its source is 0.
package DE.siemens.ad.kop.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class NegativContactBlock extends ContactBlock {

    public NegativContactBlock(WiringDiagram wiringDiagram, Block source) {
        super(wiringDiagram, source);
    }
}
