// Stand-in for the host editor's class: a time in seconds and hundredths.
package DE.siemens.ad.logo.model;

public class Seconds extends TimeUnit {

    public Seconds() {
        super(1000, 10, "s");
    }
}
