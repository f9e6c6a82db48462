// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.AnalogFilterParameter;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogFilterBlock extends Block {

    public AnalogFilterBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new AnalogFilterParameter(), true, "~Ax");
    }
}
