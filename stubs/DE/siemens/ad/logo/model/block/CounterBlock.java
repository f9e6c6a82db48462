// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.CounterParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class CounterBlock extends Block {

    public CounterBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new CounterParameter(), false, "R", "Cnt", "Dir");
    }
}
