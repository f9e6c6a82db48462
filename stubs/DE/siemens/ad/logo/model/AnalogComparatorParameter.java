// Stand-in for the host editor's class: an analog comparator's on and off thresholds.
package DE.siemens.ad.logo.model;

public class AnalogComparatorParameter extends Analog {

    private int fOn;

    private int fOff;

    public int getOn() {
        return fOn;
    }

    public void setOn(int value) {
        fOn = value;
    }

    public int getOff() {
        return fOff;
    }

    public void setOff(int value) {
        fOff = value;
    }
}
