// Stand-in for the host editor's class: the program's properties.
package DE.siemens.ad.logo.model;

import java.io.Serializable;

public class DrawingProperties implements Serializable {

    private String fProjectname;

    private String fProgramName;

    private String fCreator;

    private String fCustomer;

    private String fInstallationname;

    private String fVersion;

    private String fComment;

    private int fPagesHorizontal = 1;

    private int fPagesVertical = 1;

    public String getProjectname() {
        return fProjectname;
    }

    public void setProjectname(String projectname) {
        fProjectname = projectname;
    }

    public String getProgramName() {
        return fProgramName;
    }

    public String getCreator() {
        return fCreator;
    }

    public void setCreator(String creator) {
        fCreator = creator;
    }

    public String getCustomer() {
        return fCustomer;
    }

    public String getInstallationname() {
        return fInstallationname;
    }

    public String getVersion() {
        return fVersion;
    }

    public String getComment() {
        return fComment;
    }

    public void setComment(String comment) {
        fComment = comment;
    }

    public int getPagesHorizontal() {
        return fPagesHorizontal;
    }

    public int getPagesVertical() {
        return fPagesVertical;
    }
}
