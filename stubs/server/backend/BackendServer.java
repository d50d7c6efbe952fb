/*
 * Stand-in for the app's backend, which is not part of this project: a small HTTP server on the
 * JDK's own com.sun.net.httpserver serving the six calls of api.ApiService (form posts answered
 * with the JSON of models.Request) from the seed data in stubs/server/seed.json. Validations are
 * kept in memory while it runs. Start it alone as the README says.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    static class User {
        String username, password;
    }

    static class Event {
        String id, username, name, date, description;
        /** Worked out from the tickets on each request. */
        int tickets, valids;
        long total;
    }

    static class Client {
        String id, name;
    }

    static class Ticket {
        String id, id2, event, client, area, kind;
        long price;
        boolean validated;
    }

    static class AreaReport {
        String area;
        int sold, validated;

        AreaReport(String area) {
            this.area = area;
        }
    }

    static class Seed {
        List<User> users;
        List<Event> events;
        List<Client> clients;
        List<Ticket> tickets;
    }

    private static final Gson GSON = new Gson();
    private final Seed data;

    BackendServer(Seed data) {
        this.data = data;
    }

    /** Serves the seed file on localhost; port 0 takes a free port (see getAddress()). */
    public static HttpServer start(int port, Path seedFile) throws IOException {
        BackendServer backend = new BackendServer(GSON.fromJson(Files.readString(seedFile), Seed.class));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("port", "8080"));
        start(port, Paths.get(System.getProperty("seed", "stubs/server/seed.json")));
        System.out.println("Servidor de prueba en http://localhost:" + port + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(exchange.getRequestURI().getPath(), form);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> form) {
        String idEvent = form.get("idEvent");
        switch (path) {
            case "/login":
                for (User user : data.users) {
                    if (user.username.equals(form.get("username")) && user.password.equals(form.get("password"))) {
                        return result("1", "Bienvenido, " + user.username);
                    }
                }
                return result("0", "Usuario o contraseña incorrectos");
            case "/events":
                return events(form.get("username"));
            case "/clients":
                return clients(idEvent);
            case "/tickets":
                return tickets(idEvent, form.get("idClient"));
            case "/validate":
                return validate(idEvent, form.get("code"));
            case "/report":
                return report(idEvent, form.get("type"));
            default:
                return null;
        }
    }

    private static Map<String, Object> result(String success, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("message", message);
        return result;
    }

    /** A list answer: success "1" and the list, with the message the screens show when it is empty. */
    private static Map<String, Object> list(String name, List<?> items, String emptyMessage) {
        Map<String, Object> result = result("1", items.isEmpty() ? emptyMessage : "");
        result.put(name, items);
        return result;
    }

    private Map<String, Object> events(String username) {
        List<Event> events = new ArrayList<>();
        for (Event event : data.events) {
            if (event.username.equals(username)) {
                event.tickets = event.valids = 0;
                event.total = 0;
                for (Ticket ticket : data.tickets) {
                    if (ticket.event.equals(event.id)) {
                        event.tickets++;
                        event.valids += ticket.validated ? 1 : 0;
                        event.total += ticket.price;
                    }
                }
                events.add(event);
            }
        }
        return list("event", events, "No tienes eventos asignados");
    }

    private Map<String, Object> clients(String idEvent) {
        List<Client> clients = new ArrayList<>();
        for (Client client : data.clients) {
            for (Ticket ticket : data.tickets) {
                if (ticket.event.equals(idEvent) && ticket.client.equals(client.id)) {
                    clients.add(client);
                    break;
                }
            }
        }
        return list("client", clients, "Este evento no tiene clientes");
    }

    private Map<String, Object> tickets(String idEvent, String idClient) {
        List<Ticket> tickets = new ArrayList<>();
        for (Ticket ticket : data.tickets) {
            if (ticket.event.equals(idEvent) && ticket.client.equals(idClient)) {
                tickets.add(ticket);
            }
        }
        return list("ticket", tickets, "Este cliente no tiene boletos en el evento");
    }

    /** code is "TICKET-id-id2". A ticket can be validated once, and only for its own event. */
    private Map<String, Object> validate(String idEvent, String code) {
        for (Ticket ticket : data.tickets) {
            if (!("TICKET-" + ticket.id + "-" + ticket.id2).equals(code)) {
                continue;
            }
            if (!ticket.event.equals(idEvent)) {
                return result("0", "El boleto " + code + " no pertenece a este evento");
            }
            if (ticket.validated) {
                return result("0", "El boleto " + code + " ya fue validado");
            }
            ticket.validated = true;
            Map<String, Object> result = result("1", "Boleto " + code + " validado");
            result.put("area", ticket.area);
            return result;
        }
        return result("0", "Código desconocido: " + code);
    }

    /** One row per area of the event's tickets of that kind (FISICO or ONLINE). */
    private Map<String, Object> report(String idEvent, String type) {
        Map<String, AreaReport> areas = new LinkedHashMap<>();
        for (Ticket ticket : data.tickets) {
            if (ticket.event.equals(idEvent) && ticket.kind.equals(type)) {
                AreaReport row = areas.computeIfAbsent(ticket.area, AreaReport::new);
                row.sold++;
                row.validated += ticket.validated ? 1 : 0;
            }
        }
        return list("report", new ArrayList<>(areas.values()), "No hay boletos " + type + " en este evento");
    }
}
