// Stand-in for the host editor's block class: a function key of the text display.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;

public class TDFunctionKeyInputBlock extends InputBlock {

    public TDFunctionKeyInputBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "F", false);
    }
}
