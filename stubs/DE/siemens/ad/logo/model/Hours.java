// Stand-in for the host editor's class: a time in hours and minutes.
package DE.siemens.ad.logo.model;

public class Hours extends TimeUnit {

    public Hours() {
        super(3600000, 60000, "h");
    }
}
