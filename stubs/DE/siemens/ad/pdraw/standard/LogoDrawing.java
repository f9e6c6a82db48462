// Stand-in for the host editor's class: a program's drawing, its wiring, comments, properties, symbols and figures.
package DE.siemens.ad.pdraw.standard;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import DE.siemens.ad.logo.app.AbstractLogoDrawing;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.CommentManager;
import DE.siemens.ad.logo.model.DrawingProperties;
import DE.siemens.ad.logo.model.InputNamesManager;
import DE.siemens.ad.logo.model.WiringDiagram;
import DE.siemens.ad.pdraw.figures.BlockFigure;

import java.util.Iterator;
import java.util.Vector;

public class LogoDrawing extends AbstractLogoDrawing {

    private WiringDiagram fWiringDiagram;

    private final CommentManager fCommentManager = new CommentManager();

    private final DrawingProperties fDrawingProperties = new DrawingProperties();

    private final InputNamesManager fInputNamesManager = new InputNamesManager();

    private final Vector fFigures = new Vector();

    public WiringDiagram getWiringDiagram() {
        return fWiringDiagram;
    }

    public void setWiringDiagram(WiringDiagram wiringDiagram) {
        fWiringDiagram = wiringDiagram;
    }

    public CommentManager getCommentManager() {
        return fCommentManager;
    }

    public DrawingProperties getDrawingProperties() {
        return fDrawingProperties;
    }

    public InputNamesManager getInputNamesManager() {
        return fInputNamesManager;
    }

    public BlockFigure getBlockFigure(Block block) {
        for (Object figure : fFigures) {
            if (figure instanceof BlockFigure && ((BlockFigure) figure).getBlock() == block) return (BlockFigure) figure;
        }
        return null;
    }

    public FigureEnumeration figures() {
        Iterator figures = fFigures.iterator();
        return new FigureEnumeration() {
            public boolean hasMoreElements() {
                return figures.hasNext();
            }

            public Figure nextFigure() {
                return (Figure) figures.next();
            }
        };
    }

    public void add(Figure figure) {
        fFigures.add(figure);
    }
}
