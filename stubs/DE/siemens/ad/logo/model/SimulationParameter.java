// Stand-in for the host editor's class: a block's value in the simulation.
package DE.siemens.ad.logo.model;

import java.io.Serializable;

public abstract class SimulationParameter implements Serializable {
}
