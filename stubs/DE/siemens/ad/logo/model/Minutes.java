// Stand-in for the host editor's class: a time in minutes and seconds.
package DE.siemens.ad.logo.model;

public class Minutes extends TimeUnit {

    public Minutes() {
        super(60000, 1000, "m");
    }
}
