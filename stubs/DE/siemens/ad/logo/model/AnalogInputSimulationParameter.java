// Stand-in for the host editor's class.
package DE.siemens.ad.logo.model;

public class AnalogInputSimulationParameter extends AbstractInputSimulationParameter {
}
