// Stand-in for the host editor's class: the base of the drawings.
package DE.siemens.ad.logo.app;

import java.io.Serializable;

public abstract class AbstractLogoDrawing implements Serializable {
}
