// Stand-in for the host editor's drawing framework interface.
package CH.ifa.draw.framework;

import java.io.Serializable;

public interface Figure extends Serializable {
}
