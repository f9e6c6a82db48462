// Stand-in for the host editor's class: the program's Ethernet connections.
package DE.siemens.ad.logo.model;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class NetworkConfiguration implements Serializable {

    private final Vector fEthernetConnections = new Vector();

    public List getEthernetConnections() {
        return fEthernetConnections;
    }
}
