// Stand-in for the host editor's class: a block's place in the drawing and its comment.
package DE.siemens.ad.pdraw.figures;

import CH.ifa.draw.framework.Figure;
import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.logo.model.CommentParameter;

import java.awt.Rectangle;

public class BlockFigure implements Figure {

    private final Block fBlock;

    private final Rectangle fDisplayBox;

    private final CommentParameter fCommentFigure;

    public BlockFigure(Block block, Rectangle displayBox, CommentParameter comment) {
        fBlock = block;
        fDisplayBox = displayBox;
        fCommentFigure = comment;
    }

    public Block getBlock() {
        return fBlock;
    }

    public CommentParameter getCommentFigure() {
        return fCommentFigure;
    }

    public Rectangle displayBox() {
        return fDisplayBox;
    }
}
