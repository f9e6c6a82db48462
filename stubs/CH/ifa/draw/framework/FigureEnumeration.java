// Stand-in for the host editor's drawing framework interface.
package CH.ifa.draw.framework;

public interface FigureEnumeration {

    boolean hasMoreElements();

    Figure nextFigure();
}
