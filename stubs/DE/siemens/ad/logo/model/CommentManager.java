// Stand-in for the host editor's class: the comments attached to blocks.
package DE.siemens.ad.logo.model;

import java.io.Serializable;
import java.util.HashMap;

public class CommentManager implements Serializable {

    private final HashMap fComments = new HashMap();

    public CommentParameter getCommentParameter(Block block) {
        return (CommentParameter) fComments.get(block);
    }

    public void addCommentParameter(Block block, CommentParameter comment) {
        fComments.put(block, comment);
    }
}
