// Stand-in for the host editor's class: the value that the simulation gives an input.
package DE.siemens.ad.logo.model;

public abstract class AbstractInputSimulationParameter extends SimulationParameter {

    private boolean fBinaryValue;

    private double fInternAnalogValue;

    public boolean getBinaryValue() {
        return fBinaryValue;
    }

    public void setBinaryValue(boolean value) {
        fBinaryValue = value;
    }

    public double getInternAnalogValue() {
        return fInternAnalogValue;
    }

    public void setInternAnalogValue(double value) {
        fInternAnalogValue = value;
    }
}
