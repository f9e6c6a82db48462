// Stand-in for the host editor's class: an analog watchdog's two deltas.
package DE.siemens.ad.logo.model;

public class AnalogWatchdogParameter extends Analog {

    private int fDelta1;

    private int fDelta2;

    public int getDelta01() {
        return fDelta1;
    }

    public void setDelta01(int value) {
        fDelta1 = value;
    }

    public int getDelta02() {
        return fDelta2;
    }

    public void setDelta02(int value) {
        fDelta2 = value;
    }
}
