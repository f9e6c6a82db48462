// Stand-in for the host editor's class: an analog output pin.
package DE.siemens.ad.logo.model;

public class AnalogOutBlockConnector extends OutBlockConnector {

    public AnalogOutBlockConnector(Block owner, String name) {
        super(owner, name);
    }

    public double getAnalogValue() {
        return getOwner().calculateAnalogValue();
    }
}
