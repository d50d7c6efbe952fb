/*
 * The Gson target for every reply. Every field is optional: a list the reply lacks stays null
 * rather than empty. success is text, compared with "1" rather than parsed as a number.
 */
package co.obdetro.myticketvipvalidator.models;

import java.util.List;

/**
 * Every answer of the backend: success is "1" when the call worked, message is shown otherwise,
 * area comes with a validated ticket, and one of the lists carries the call's data.
 */
public class Request {
    private String success;
    private String message;
    private String area;
    private List<Event> event;
    private List<Client> client;
    private List<Ticket> ticket;
    private List<Report> report;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getArea() {
        return area;
    }

    public List<Event> getEvent() {
        return event;
    }

    public List<Client> getClient() {
        return client;
    }

    public List<Ticket> getTicket() {
        return ticket;
    }

    public List<Report> getReport() {
        return report;
    }
}
