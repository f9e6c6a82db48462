// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.AnalogMuxParameter;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogMuxBlock extends Block {

    public AnalogMuxBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new AnalogMuxParameter(), true, "En", "S1", "S2");
    }
}
