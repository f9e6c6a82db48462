// Stand-in for the host editor's ladder class: a coil whose output is 1 while its input is 0.
package DE.siemens.ad.kop.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class NegativCoilBlock extends CoilBlock {

    public NegativCoilBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
        getInConnector(0).setNegated(true);
    }
}
