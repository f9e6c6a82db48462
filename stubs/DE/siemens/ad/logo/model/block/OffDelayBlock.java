// Stand-in for the host editor's block class: the off-delay, 1 while Trg is 1 and for its time after; R resets.
package DE.siemens.ad.logo.model.block;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.TimeProtectionParameter;
import DE.siemens.ad.logo.model.WiringDiagram;

public class OffDelayBlock extends Block {

    public OffDelayBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram, "B", new TimeProtectionParameter(), false, "Trg", "R");
    }

    public void update() {
        long now = System.currentTimeMillis();
        if (in(1) || in(0)) {
            fValue = !in(1);
            fSince = 0;
        } else if (fValue) {
            if (fSince == 0) fSince = now;
            fValue = now - fSince < timerMilliseconds();
        }
    }
}
