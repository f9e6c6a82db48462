// Stand-in for the host editor's class: a line of a message text and where it is shown.
package DE.siemens.ad.logo.util;

import java.io.Serializable;

public class MessageLine implements Serializable {

    private String fText = "";

    private boolean fShowOnWebServer;

    private int fShowDest;

    public String getText() {
        return fText;
    }

    public void setText(String text) {
        fText = text;
    }

    public boolean isShowOnWebServer() {
        return fShowOnWebServer;
    }

    public void setShowOnWebServer(boolean show) {
        fShowOnWebServer = show;
    }

    public void setShowDest(int destination) {
        fShowDest = destination;
    }

    public String toString() {
        return fText;
    }
}
