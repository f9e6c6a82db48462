// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.AnalogWatchdogParameter;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogWatchdogBlock extends Block {

    public AnalogWatchdogBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new AnalogWatchdogParameter(), false, "En", "R", "~Ax");
    }
}
