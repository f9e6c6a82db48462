// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.AnalogMathsParameter;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogMathsBlock extends Block {

    public AnalogMathsBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new AnalogMathsParameter(), true, "En");
    }
}
