// Stand-in for the host editor's class: a pulse width modulator's range and period.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.TimeValueProperties;

public class PWMParameter extends Analog {

    private int fRangeMin;

    private int fRangeMax = 1000;

    private TimeValueProperties fT = new TimeValueProperties();

    public int getRangeMin() {
        return fRangeMin;
    }

    public void setRangeMin(int value) {
        fRangeMin = value;
    }

    public int getRangeMax() {
        return fRangeMax;
    }

    public void setRangeMax(int value) {
        fRangeMax = value;
    }

    public TimeValueProperties getParamTime() {
        return fT;
    }

    public void setParamTime(TimeValueProperties time) {
        fT = time;
    }
}
