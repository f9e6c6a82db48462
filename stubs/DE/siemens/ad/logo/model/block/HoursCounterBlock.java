// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.HoursCounterParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class HoursCounterBlock extends Block {

    public HoursCounterBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new HoursCounterParameter(), false, "R", "En", "Ral");
    }
}
