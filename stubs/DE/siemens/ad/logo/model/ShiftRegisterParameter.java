// Stand-in for the host editor's class: a shift register's index and output bit, from 0.
package DE.siemens.ad.logo.model;

public class ShiftRegisterParameter extends BlockParameter {

    private Integer fIndex = 0;

    private Integer fOutputBit = 0;

    public Integer getIndex() {
        return fIndex;
    }

    public void setIndex(int index) {
        fIndex = index;
    }

    public Integer getOutputBit() {
        return fOutputBit;
    }

    public void setOutputBit(int bit) {
        fOutputBit = bit;
    }
}
