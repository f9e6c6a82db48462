// Stand-in for the host editor's class: an input pin and the outputs linked to it.
package DE.siemens.ad.logo.model;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class InBlockConnector implements Serializable {

    private final Block fOwner;

    private final String fName;

    private boolean fNegated;

    private final Vector fLinks = new Vector();

    public InBlockConnector(Block owner, String name) {
        fOwner = owner;
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public boolean isNegated() {
        return fNegated;
    }

    public void setNegated(boolean negated) {
        fNegated = negated;
    }

    public void connect(OutBlockConnector out) {
        if (!fLinks.contains(out)) fLinks.add(out);
    }

    public void disconnect(OutBlockConnector out) {
        fLinks.remove(out);
    }

    public OutBlockConnector getLinkedConnector() {
        return fLinks.isEmpty() ? null : (OutBlockConnector) fLinks.get(0);
    }

    public List getLinkedConnectorsList() {
        return fLinks;
    }

    public boolean isConnectable() {
        return fLinks.isEmpty();
    }

    // OR of the linked outputs, inverted where negated; an open pin gives the neutral value
    public boolean binaryValue(boolean open) {
        if (fLinks.isEmpty()) return open;
        boolean value = false;
        for (Object link : fLinks) {
            value |= ((OutBlockConnector) link).getOwner().calculateBinaryValue();
        }
        return value != fNegated;
    }

    public double analogValue() {
        return fLinks.isEmpty() ? 0 : getLinkedConnector().getOwner().calculateAnalogValue();
    }
}
