// Stand-in for the host editor's class: a comment's text.
package DE.siemens.ad.logo.model;

import java.io.Serializable;

public class CommentParameter implements Serializable {

    private String fText;

    public String getText() {
        return fText;
    }

    public void setText(String text) {
        fText = text;
    }
}
