// Stand-in for the host editor's block class: an analog output.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class AnalogOutputBlock extends OutputBlock {

    public AnalogOutputBlock(WiringDiagram wiringDiagram) {
        this(wiringDiagram, "AQ");
    }

    protected AnalogOutputBlock(WiringDiagram wiringDiagram, String prefix) {
        super(wiringDiagram, prefix, "~1");
    }
}
