// Stand-in for the host editor's class: an analog delta trigger's delta.
package DE.siemens.ad.logo.model;

public class AnalogDeltaTriggerParameter extends Analog {

    private int fDelta;

    public int getDelta() {
        return fDelta;
    }

    public void setDelta(int delta) {
        fDelta = delta;
    }
}
