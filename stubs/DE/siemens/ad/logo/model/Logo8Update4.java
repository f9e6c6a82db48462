// Stand-in for the host editor's hardware class.
package DE.siemens.ad.logo.model;

public class Logo8Update4 extends Hardware {
}
