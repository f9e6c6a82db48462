// Stand-in for the host editor's ladder class: an analog contact, passing on its source's value.
package DE.siemens.ad.kop.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.OutBlockConnector;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogContactBlock extends ContactBlock {

    public AnalogContactBlock(WiringDiagram wiringDiagram, Block source) {
        super(wiringDiagram, source, true);
    }

    public void connectToValueSource(OutBlockConnector source) {
        fReferencedOutConnector = source;
    }

    public double calculateAnalogValue() {
        return fReferencedOutConnector.getOwner().calculateAnalogValue();
    }
}
