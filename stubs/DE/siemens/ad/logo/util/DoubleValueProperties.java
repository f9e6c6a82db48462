// Stand-in for the host editor's class: a decimal value of a parameter.
package DE.siemens.ad.logo.util;

import java.io.Serializable;

public class DoubleValueProperties implements Serializable {

    private double fValue;

    public double getCurrentValue() {
        return fValue;
    }

    public void setCurrentValue(double value) {
        fValue = value;
    }

    public String toString() {
        return String.valueOf(fValue);
    }
}
