/*
 * A read-only area row that Gson fills. sold and validated are ints, so a count the reply omits
 * reads as 0.
 */
package co.obdetro.myticketvipvalidator.models;

/** One area of an event's report: tickets sold there and how many of them were validated. */
public class Report {
    private String area;
    private int sold;
    private int validated;

    public String getArea() {
        return area;
    }

    public int getSold() {
        return sold;
    }

    public int getValidated() {
        return validated;
    }
}
