// Stand-in for the host editor's block class: the on-delay, 1 once Trg has been 1 for its time.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.TimeProtectionParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class OnDelayBlock extends Block {

    public OnDelayBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new TimeProtectionParameter(), false, "Trg");
    }

    public void update() {
        long now = System.currentTimeMillis();
        if (!in(0)) {
            fSince = 0;
        } else if (fSince == 0) {
            fSince = now;
        }
        fValue = fSince != 0 && now - fSince >= timerMilliseconds();
    }
}
