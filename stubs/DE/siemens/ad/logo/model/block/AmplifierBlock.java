// Stand-in for the host editor's block class: the amplifier, Ax times the gain (in hundredths) plus the offset.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Analog;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AmplifierBlock extends Block {

    public AmplifierBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new Analog(), true, "~Ax");
    }

    public void update() {
        Analog parameter = (Analog) fParameter;
        fAnalogValue = getInConnector(0).analogValue() * parameter.getGain() / 100.0 + parameter.getOffset();
    }
}
