// Stand-in for the host editor's class: gives each block a figure, its column the block's depth from the inputs,
// its row its order within the column.
package DE.siemens.ad.pdraw.util;

import DE.siemens.ad.logo.model.Block;
import DE.siemens.ad.pdraw.figures.BlockFigure;
import DE.siemens.ad.pdraw.standard.LogoDrawing;
import DE.siemens.ad.pdraw.standard.LogoDrawingView;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutProducer {

    private static final int COLUMN_WIDTH = 120;

    private static final int ROW_HEIGHT = 80;

    private final LogoDrawingView fView;

    private final List fBlocks;

    private final Map<Block, Integer> fDepths = new HashMap<>();

    public LayoutProducer(LogoDrawingView view, List blocks) {
        fView = view;
        fBlocks = blocks;
    }

    public void layout() {
        LogoDrawing drawing = fView.drawing();
        Map<Integer, Integer> rows = new HashMap<>();
        for (Object o : fBlocks) {
            Block block = (Block) o;
            int column = getDepth(block);
            int row = rows.merge(column, 1, Integer::sum) - 1;
            Rectangle box = new Rectangle(column * COLUMN_WIDTH, row * ROW_HEIGHT, COLUMN_WIDTH / 2, ROW_HEIGHT / 2);
            drawing.add(new BlockFigure(block, box, drawing.getCommentManager().getCommentParameter(block)));
        }
    }

    // 0 for a block that reads no other; a loop is cut where it closes
    private int getDepth(Block block) {
        Integer known = fDepths.get(block);
        if (known != null) return known;
        fDepths.put(block, 0);
        int depth = 0;
        for (Object source : block.getSourceBlocks()) {
            depth = Math.max(depth, getDepth((Block) source) + 1);
        }
        fDepths.put(block, depth);
        return depth;
    }
}
