// Stand-in for the host editor's block class.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.MessageParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class MessageBlock extends Block {

    public MessageBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new MessageParameter(), false, "En", "P");
    }
}
