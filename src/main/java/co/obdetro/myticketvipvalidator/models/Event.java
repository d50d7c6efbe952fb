/*
 * A read-only event that Gson builds from a Request's event list. It has no setters, so every
 * value comes from the reply's JSON. EventAdapter copies each value unchanged into the
 * preferences.
 */
package co.obdetro.myticketvipvalidator.models;

/**
 * An event of the logged-in user. The counts and the total are kept as text, as they are stored
 * in the preferences for the detail and report screens.
 */
public class Event {
    private String id;
    private String name;
    private String date;
    private String description;
    private String tickets;
    private String valids;
    private String total;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getTickets() {
        return tickets;
    }

    public String getValids() {
        return valids;
    }

    public String getTotal() {
        return total;
    }
}
