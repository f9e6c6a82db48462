// Stand-in for the host editor's ladder class: places a ladder's blocks as LayoutProducer does.
package DE.siemens.ad.kop.app;

import DE.siemens.ad.pdraw.standard.LogoDrawingView;
import DE.siemens.ad.pdraw.util.LayoutProducer;

import java.util.List;

public class LayoutProducerKop extends LayoutProducer {

    public LayoutProducerKop(LogoDrawingView view, List blocks) {
        super(view, blocks);
    }
}
