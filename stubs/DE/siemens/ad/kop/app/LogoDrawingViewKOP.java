// Stand-in for the host editor's ladder class: the view of a ladder drawing.
package DE.siemens.ad.kop.app;

import DE.siemens.ad.pdraw.app.LogoComfort;
import DE.siemens.ad.pdraw.standard.LogoDrawingView;

public class LogoDrawingViewKOP extends LogoDrawingView {

    public LogoDrawingViewKOP(LogoComfort editor, int width, int height) {
        super(editor, width, height);
    }
}
