// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.ShiftRegisterParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class ShiftRegisterBlock extends Block {

    public ShiftRegisterBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new ShiftRegisterParameter(), false, "In", "Trg", "R", "Dir");
    }
}
