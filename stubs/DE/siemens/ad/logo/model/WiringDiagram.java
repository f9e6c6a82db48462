// Stand-in for the host editor's class: the blocks of a program on its hardware.
package DE.siemens.ad.logo.model;

import java.io.Serializable;
import java.util.Vector;

public class WiringDiagram implements Serializable {

    private final Hardware fHardware;

    private final Vector fBlockVector = new Vector();

    private final NetworkConfiguration fNetworkInfo = new NetworkConfiguration();

    public WiringDiagram(Hardware hardware) {
        fHardware = hardware;
    }

    public Hardware getHardware() {
        return fHardware;
    }

    public Vector getBlocks() {
        return fBlockVector;
    }

    // A function block without a number gets the next free B number
    public void insert(Block block) {
        if ("B".equals(block.fPrefix) && block.getNumber() == 0) {
            int last = 0;
            for (Object o : fBlockVector) {
                if ("B".equals(((Block) o).fPrefix)) last = Math.max(last, ((Block) o).getNumber());
            }
            block.setNumber(last + 1);
        }
        fBlockVector.add(block);
    }

    public NetworkConfiguration getNetworkInfo() {
        return fNetworkInfo;
    }
}
