// Stand-in for the host editor's class: an analog trigger's on and off thresholds.
package DE.siemens.ad.logo.model;

public class AnalogTriggerParameter extends Analog {

    private int fOn;

    private int fOff;

    public int getOnTrigger() {
        return fOn;
    }

    public void setOnTrigger(int value) {
        fOn = value;
    }

    public int getOffTrigger() {
        return fOff;
    }

    public void setOffTrigger(int value) {
        fOff = value;
    }
}
