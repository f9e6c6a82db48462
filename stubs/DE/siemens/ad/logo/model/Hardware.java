// Stand-in for the host editor's class: a PLC model, told apart by its class.
package DE.siemens.ad.logo.model;

import java.io.Serializable;

public abstract class Hardware implements Serializable {
}
