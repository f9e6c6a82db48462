// Stand-in for the host editor's ladder class: a contact, passing its input on while its source is 1.
package DE.siemens.ad.kop.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.OutBlockConnector;
import DE.siemens.ad.logo.model.WiringDiagram;

import java.util.List;

public class ContactBlock extends Block {

    protected OutBlockConnector fReferencedOutConnector;

    public ContactBlock(WiringDiagram wiringDiagram, Block source) {
        this(wiringDiagram, source, false);
    }

    protected ContactBlock(WiringDiagram wiringDiagram, Block source, boolean analog) {
        super(wiringDiagram, "", null, analog, "1");
        fReferencedOutConnector = source.getOutConnector(0);
    }

    public OutBlockConnector getReferencedOutConnector() {
        return fReferencedOutConnector;
    }

    public String getNumberString() {
        return fReferencedOutConnector.getOwner().getNumberString();
    }

    public List getSourceBlocks() {
        List sources = super.getSourceBlocks();
        sources.add(fReferencedOutConnector.getOwner());
        return sources;
    }

    public void update() {
        boolean closed = fReferencedOutConnector.getOwner().calculateBinaryValue() != (this instanceof NegativContactBlock);
        fValue = in(0) && closed;
    }
}
