// Stand-in for the host editor's class: a block with its pins, its parameter and its simulated value.
package DE.siemens.ad.logo.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Block implements Serializable {

    protected int fBlockNumber;

    protected String fPrefix;

    protected String fNumberString;

    protected String fUserDefinedName;

    protected BlockParameter fParameter;

    protected Vector fInConnectors = new Vector();

    protected Vector fOutConnectors = new Vector();

    // simulation state: the value of the last update, the previous input and when a timer started
    protected boolean fValue;

    protected double fAnalogValue;

    protected boolean fPrevious;

    protected long fSince;

    // pins: the input pins' names, an analog one marked by a leading "~"
    protected Block(WiringDiagram wiringDiagram, String prefix, BlockParameter parameter, boolean analogOut, String... pins) {
        fPrefix = prefix;
        fParameter = parameter;
        for (String pin : pins) {
            fInConnectors.add(pin.startsWith("~")
                    ? new AnalogInBlockConnector(this, pin.substring(1))
                    : new BinaryInBlockConnector(this, pin));
        }
        fOutConnectors.add(analogOut ? new AnalogOutBlockConnector(this, "AQ") : new BinaryOutBlockConnector(this, "Q"));
    }

    public int getNumber() {
        return fBlockNumber;
    }

    public void setNumber(int number) {
        fBlockNumber = number;
    }

    public String getNumberString() {
        if (fNumberString != null) return fNumberString;
        return fBlockNumber > 0 ? fPrefix + fBlockNumber : fPrefix;
    }

    public void setNumberString(String numberString) {
        fNumberString = numberString;
    }

    public String getUserDefinedName() {
        return fUserDefinedName;
    }

    public void setUserDefinedName(String name) {
        fUserDefinedName = name;
    }

    public boolean supportsUserDefinedName() {
        return true;
    }

    public BlockParameter getParameter() {
        return fParameter;
    }

    public List getAllInConnectors() {
        return fInConnectors;
    }

    public InBlockConnector getInConnector(int index) {
        return (InBlockConnector) fInConnectors.get(index);
    }

    public OutBlockConnector getOutConnector(int index) {
        return (OutBlockConnector) fOutConnectors.get(index);
    }

    public int getOutConnectorCount() {
        return fOutConnectors.size();
    }

    public boolean calculateBinaryValue() {
        return fValue;
    }

    public double calculateAnalogValue() {
        return fAnalogValue;
    }

    // One simulation cycle; a block that the stand-in does not evaluate holds 0
    public void update() {
    }

    public void initSimulation() {
        fValue = false;
        fAnalogValue = 0;
        fPrevious = false;
        fSince = 0;
    }

    // Set by the block that drives this one (a coil its output)
    public void hold(boolean value, double analogValue) {
        fValue = value;
        fAnalogValue = analogValue;
    }

    // The blocks whose outputs this block reads
    public List getSourceBlocks() {
        List sources = new ArrayList();
        for (Object pin : fInConnectors) {
            for (Object link : ((InBlockConnector) pin).getLinkedConnectorsList()) {
                sources.add(((OutBlockConnector) link).getOwner());
            }
        }
        return sources;
    }

    // AND of the binary inputs with open pins at 1, or OR with open pins at 0
    protected boolean gate(boolean and) {
        for (Object pin : fInConnectors) {
            if (((InBlockConnector) pin).binaryValue(and) != and) return !and;
        }
        return and;
    }

    protected boolean in(int index) {
        return getInConnector(index).binaryValue(false);
    }

    protected long timerMilliseconds() {
        return ((TimeProtectionParameter) fParameter).getParamTime().getCurrentValue().getMilliseconds();
    }
}
