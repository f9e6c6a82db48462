// Stand-in for the host editor's class: the view of a drawing, without a window.
package DE.siemens.ad.pdraw.standard;

import DE.siemens.ad.pdraw.app.LogoComfort;

public class LogoDrawingView {

    private LogoDrawing fDrawing;

    public LogoDrawingView(LogoComfort editor, int width, int height) {
    }

    public LogoDrawing drawing() {
        return fDrawing;
    }

    public void setDrawing(LogoDrawing drawing) {
        fDrawing = drawing;
    }
}
