// Stand-in for the host editor's class: an hours counter's maintenance interval and start, in minutes.
package DE.siemens.ad.logo.model;

public class HoursCounterParameter extends BlockParameter {

    private int fMI;

    private int fOT;

    public int getMI_Minute() {
        return fMI;
    }

    public void setMaintenanceInterval(int minutes) {
        fMI = minutes;
    }

    public int getOTStart_Minute() {
        return fOT;
    }

    public void setOperatingTimeStart(int minutes) {
        fOT = minutes;
    }
}
