// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.Time2ProtectionParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AsymPulseGeneratorBlock extends Block {

    public AsymPulseGeneratorBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new Time2ProtectionParameter(), false, "En", "Inv");
    }
}
