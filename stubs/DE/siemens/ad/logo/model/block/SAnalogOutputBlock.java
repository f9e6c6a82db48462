// Stand-in for the host editor's block class: an analog network output.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class SAnalogOutputBlock extends AnalogOutputBlock {

    public SAnalogOutputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "NAQ");
    }
}
