// Stand-in for the host editor's class: a whole-number value of a parameter.
package DE.siemens.ad.logo.util;

import java.io.Serializable;

public class IntValueProperties implements Serializable {

    private int fValue;

    public int getValue() {
        return fValue;
    }

    public void setIntValue(int value) {
        fValue = value;
    }

    public int getCurrentValue() {
        return fValue;
    }

    public void setCurrentValue(int value) {
        fValue = value;
    }

    public String toString() {
        return String.valueOf(fValue);
    }
}
