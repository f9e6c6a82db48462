// Stand-in for the host editor's ladder class: an analog coil, passing its input's value to its output.
package DE.siemens.ad.kop.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogCoilBlock extends CoilBlock {

    public AnalogCoilBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "~1");
    }
}
