// Stand-in for the host editor's class: an output pin of a block.
package DE.siemens.ad.logo.model;

import java.io.Serializable;

public class OutBlockConnector implements Serializable {

    private final Block fOwner;

    private final String fName;

    public OutBlockConnector(Block owner, String name) {
        fOwner = owner;
        fName = name;
    }

    public Block getOwner() {
        return fOwner;
    }

    public String getName() {
        return fName;
    }
}
