// Stand-in for the host editor's block class: an analog marker.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogMarkerBlock extends AnalogOutputBlock {

    public AnalogMarkerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "AM");
    }
}
