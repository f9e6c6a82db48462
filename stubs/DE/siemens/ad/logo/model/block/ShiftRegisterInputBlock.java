// Stand-in for the host editor's block class: a shift register bit, addressed by its number string.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class ShiftRegisterInputBlock extends InputBlock {

    public ShiftRegisterInputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "S", false);
    }
}
