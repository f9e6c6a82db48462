// Stand-in for the host editor's ladder class: the figure of the power rail.
package DE.siemens.ad.kop.figures;

import CH.ifa.draw.framework.Figure;

public class LeftPowerRailFigure implements Figure {
}
