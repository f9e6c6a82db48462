// Stand-in for the host editor's class: an analog filter's number of samples.
package DE.siemens.ad.logo.model;

public class AnalogFilterParameter extends BlockParameter {

    private Integer fSn = 8;

    public Integer getSampleNumber() {
        return fSn;
    }

    public void setSampleNumber(int samples) {
        fSn = samples;
    }
}
