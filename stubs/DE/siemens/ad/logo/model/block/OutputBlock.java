// Stand-in for the host editor's block class: an output, holding the value of its input.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class OutputBlock extends Block {

    public OutputBlock(WiringDiagram wiringDiagram) {
        this(wiringDiagram, "Q", "1");
    }

    protected OutputBlock(WiringDiagram wiringDiagram, String prefix, String pin) {
        super(wiringDiagram, prefix, null, pin.startsWith("~"), pin);
    }

    public boolean getBinaryValue() {
        return fValue;
    }

    public double getAnalogValue() {
        return fAnalogValue;
    }

    public void update() {
        fValue = in(0);
        fAnalogValue = getInConnector(0).analogValue();
    }
}
