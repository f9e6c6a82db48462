// Stand-in for the host editor's main class: only what an editor gives the writers.
package DE.siemens.ad.pdraw.app;

import DE.siemens.ad.logo.app.AbstractLogoDrawing;
import DE.siemens.ad.pdraw.standard.LogoDrawingView;

public abstract class LogoComfort {

    public abstract AbstractLogoDrawing drawing();

    public abstract LogoDrawingView view();
}
