// Stand-in for the host editor's class: an analog multiplexer's four values.
package DE.siemens.ad.logo.model;

import DE.siemens.ad.logo.util.IntValueProperties;

public class AnalogMuxParameter extends BlockParameter {

    private final IntValueProperties fV1 = new IntValueProperties();

    private final IntValueProperties fV2 = new IntValueProperties();

    private final IntValueProperties fV3 = new IntValueProperties();

    private final IntValueProperties fV4 = new IntValueProperties();

    public IntValueProperties getP1Properties() {
        return fV1;
    }

    public IntValueProperties getP2Properties() {
        return fV2;
    }

    public IntValueProperties getP3Properties() {
        return fV3;
    }

    public IntValueProperties getP4Properties() {
        return fV4;
    }
}
