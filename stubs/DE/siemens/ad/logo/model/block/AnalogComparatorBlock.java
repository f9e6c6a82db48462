// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.AnalogComparatorParameter;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogComparatorBlock extends Block {

    public AnalogComparatorBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new AnalogComparatorParameter(), false, "~Ax", "~Ay");
    }
}
