// Stand-in for the host editor's ladder class: a ladder drawing with its power rail.
package DE.siemens.ad.kop.app;

import DE.siemens.ad.kop.figures.LeftPowerRailFigure;
import DE.siemens.ad.pdraw.standard.LogoDrawing;

public class LogoDrawingKOP extends LogoDrawing {

    private final LeftPowerRailFigure fLeftPowerRailFigure = new LeftPowerRailFigure();

    public LeftPowerRailFigure getLeftPowerRailFigure() {
        return fLeftPowerRailFigure;
    }
}
