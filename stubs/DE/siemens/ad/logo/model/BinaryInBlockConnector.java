// Stand-in for the host editor's class: a binary input pin.
package DE.siemens.ad.logo.model;

public class BinaryInBlockConnector extends InBlockConnector {

    public BinaryInBlockConnector(Block owner, String name) {
        super(owner, name);
    }
}
