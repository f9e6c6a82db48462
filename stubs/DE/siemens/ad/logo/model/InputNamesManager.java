// Stand-in for the host editor's class: the symbols given to I/O addresses.
package DE.siemens.ad.logo.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class InputNamesManager implements Serializable {

    private final LinkedHashMap fNames = new LinkedHashMap();

    public Iterator getDefinedInputOutputNames() {
        return fNames.keySet().iterator();
    }

    public String getInputName(String address) {
        return (String) fNames.get(address);
    }

    public void setInputName(String address, String name) {
        fNames.put(address, name);
    }
}
