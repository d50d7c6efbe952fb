/*
 * Gives the Robolectric tests one shared backend and a way to wait for asynchronous screen
 * updates. start() launches the server and rewrites ApiClient.BASE_URL to its port, and waitFor()
 * polls a condition while advancing the main looper.
 */
package co.obdetro.myticketvipvalidator;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import api.ApiClient;
import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in once for the whole run, on a free localhost port, and points the app at it. */
final class TestBackend {
    static HttpServer server;

    static synchronized void start() throws IOException {
        // The null check, under synchronized, makes later calls reuse the first server, so every
        // test shares one port and the server's in-memory validations.
        if (server == null) {
            server = BackendServer.start(0, Paths.get("stubs/server/seed.json"));
            ApiClient.BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        }
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; fail throws an AssertionError, which is what ends the loop.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the screen");
            }
            // The short sleep gives the server's threads time to answer before the looper is idled
            // again.
            Thread.sleep(10);
        }
    }
}
