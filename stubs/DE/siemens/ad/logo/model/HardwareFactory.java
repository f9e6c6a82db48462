// Stand-in for the host editor's class: the catalogue of hardware, the newest last.
package DE.siemens.ad.logo.model;

public class HardwareFactory {

    private static final HardwareFactory INSTANCE = new HardwareFactory();

    private final Hardware[] fHardware = {new Logo8_1(), new Logo8Update4()};

    public static HardwareFactory getInstance() {
        return INSTANCE;
    }

    public Hardware[] getAvailableHardware() {
        return fHardware;
    }

    public Hardware getMaxHardware() {
        return fHardware[fHardware.length - 1];
    }
}
