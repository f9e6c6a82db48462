// Stand-in for the host editor's class: a analog input pin.
package DE.siemens.ad.logo.model;

public class AnalogInBlockConnector extends InBlockConnector {

    public AnalogInBlockConnector(Block owner, String name) {
        super(owner, name);
    }
}
