// Stand-in for the host editor's class: an analog block's gain (in hundredths), offset and decimal places.
package DE.siemens.ad.logo.model;

public class Analog extends BlockParameter {

    private int fGain = 100;

    private int fOffset;

    private int fDecimalPlace;

    public int getGain() {
        return fGain;
    }

    public void setGain(int gain) {
        fGain = gain;
    }

    public int getOffset() {
        return fOffset;
    }

    public void setOffset(int offset) {
        fOffset = offset;
    }

    public int getDecimalPlace() {
        return fDecimalPlace;
    }

    public void setDecimalPlace(int decimalPlace) {
        fDecimalPlace = decimalPlace;
    }
}
