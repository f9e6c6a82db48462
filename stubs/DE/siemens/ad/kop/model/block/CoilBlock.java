// Stand-in for the host editor's ladder class: a coil, driving the output that it references.
package DE.siemens.ad.kop.model.block;

import DE.siemens.ad.logo.model.WiringDiagram;
import DE.siemens.ad.logo.model.block.OutputBlock;

public class CoilBlock extends OutputBlock {

    private OutputBlock fReferencedOutputBlock;

    public CoilBlock(WiringDiagram wiringDiagram) {
        this(wiringDiagram, "1");
    }

    protected CoilBlock(WiringDiagram wiringDiagram, String pin) {
        super(wiringDiagram, "", pin);
    }

    public OutputBlock getReferencedOutputBlock() {
        return fReferencedOutputBlock;
    }

    public void setReferencedOutputBlock(OutputBlock output) {
        fReferencedOutputBlock = output;
    }

    public String getNumberString() {
        return fReferencedOutputBlock != null ? fReferencedOutputBlock.getNumberString() : super.getNumberString();
    }

    // The coil's name is its output's
    public void setUserDefinedName(String name) {
        super.setUserDefinedName(name);
        if (fReferencedOutputBlock != null) fReferencedOutputBlock.setUserDefinedName(name);
    }

    public void update() {
        super.update();
        if (fReferencedOutputBlock != null) fReferencedOutputBlock.hold(fValue, fAnalogValue);
    }
}
