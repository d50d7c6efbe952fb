/*
 * A read-only ticket that Gson fills. id and id2 together make its code. validated is a primitive,
 * so it is false when the reply omits it.
 */
package co.obdetro.myticketvipvalidator.models;

public class Ticket {
    private String id;
    private String id2;
    private String area;
    private boolean validated;

    public String getId() {
        return id;
    }

    public String getId2() {
        return id2;
    }

    public String getArea() {
        return area;
    }

    public boolean isValidated() {
        return validated;
    }
}
