/*
 * A read-only client that Gson fills. name has a default, so it stays non-null when the reply
 * omits it; id has none.
 */
package co.obdetro.myticketvipvalidator.models;

public class Client {
    private String id;
    private String name = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
