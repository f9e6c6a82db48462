// Stand-in for the host editor's class: a binary output pin.
package DE.siemens.ad.logo.model;

public class BinaryOutBlockConnector extends OutBlockConnector {

    public BinaryOutBlockConnector(Block owner, String name) {
        super(owner, name);
    }

    public boolean calculateBinaryValue() {
        return getOwner().calculateBinaryValue();
    }
}
