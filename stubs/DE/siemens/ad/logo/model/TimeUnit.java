// Stand-in for the host editor's class: a time as two numbers of a unit and its sub-unit.
package DE.siemens.ad.logo.model;

import java.io.Serializable;

public abstract class TimeUnit implements Serializable {

    private final long fUnitMilliseconds;

    private final long fSubUnitMilliseconds;

    private final String fSymbol;

    private int fValue;

    private int fSubValue;

    protected TimeUnit(long unitMilliseconds, long subUnitMilliseconds, String symbol) {
        fUnitMilliseconds = unitMilliseconds;
        fSubUnitMilliseconds = subUnitMilliseconds;
        fSymbol = symbol;
    }

    public void setTime(int value, int subValue) {
        fValue = value;
        fSubValue = subValue;
    }

    public long getMilliseconds() {
        return fValue * fUnitMilliseconds + fSubValue * fSubUnitMilliseconds;
    }

    public String getTimeAsString() {
        return String.format("%02d:%02d%s", fValue, fSubValue, fSymbol);
    }
}
