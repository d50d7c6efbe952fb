/*
 * Drives the app's activities under Robolectric against TestBackend's HTTP server, which setUp
 * starts before each test. Each test checks what a screen shows and what it stores in
 * "ValidatorPreferences". Those preferences link the screens: setUp seeds a logged-in user and a
 * chosen event, and tests add or clear keys before starting a screen. Replies arrive after the
 * click or start that caused them, so tests poll with TestBackend.waitFor for the expected view or
 * toast instead of asserting at once.
 */
package co.obdetro.myticketvipvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import co.obdetro.myticketvipvalidator.models.Report;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Each of the app's screens under Robolectric, against the backend stand-in, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Opened with the same name and mode the adapters use, so values a screen stores can be read
     * back here, and values put here are what the screens find.
     */
    SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);
        // Seeds user "ana" and event "1" so most screens start without going through login and the
        // event list. Tests that need a logged-out state clear the file first.
        preferences.edit().putString("username", "ana").putString("idEvent", "1")
                .putString("nameEvent", "Concierto de Primavera").apply();
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() drives the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the Intent it returns, so two calls in a row report two
        // different starts. null means nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network, which the screens treat as offline. The connected
        // Wi-Fi info lets them call the backend.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void tapRow(RecyclerView list, int position) {
        // The row must already be laid out, because findViewHolderForAdapterPosition returns null
        // for an unbound position. That is why callers wait on the child count first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Long-presses the list's row and picks the context menu's item with that title. */
    private static void pickContextItem(ListView list, int position, String title) {
        list.getChildAt(position).performLongClick();
        // The context menu is taken to be the latest dialog, an AlertDialog whose list holds the
        // menu titles.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(title)) {
                // The loop does not stop after a match, so every item with that title is clicked.
                // getChildAt(i) needs the item's view to be laid out.
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
    }

    /** Has the backend answer calls to path with HTTP 500 until the context is removed. */
    private static HttpContext failing(String path) {
        return TestBackend.server.createContext(path, exchange -> {
            // -1 means the response has no body. Closing ends the exchange, so the client sees the
            // 500 at once.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
    }

    @Test
    public void loginStoresUserAndOpensEvents() throws Exception {
        // The seeded user is cleared because a stored username makes LoginActivity go straight to
        // the event list.
        preferences.edit().clear().apply();
        LoginActivity activity = start(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.txtUsername)).setText("ana");
        ((EditText) activity.findViewById(R.id.txtPassword)).setText("ana123");
        activity.findViewById(R.id.btnLogin).performClick();
        // LoginActivity finishes once the login succeeds, so isFinishing shows that the reply was
        // handled.
        TestBackend.waitFor(activity::isFinishing);
        assertEquals("ana", preferences.getString("username", null));
        assertEquals(EventActivity.class.getName(), started(activity));
    }

    @Test
    public void loginRefusesBlankFieldWrongPasswordAndNoNetwork() throws Exception {
        preferences.edit().clear().apply();
        LoginActivity activity = start(LoginActivity.class);
        EditText username = activity.findViewById(R.id.txtUsername);
        EditText password = activity.findViewById(R.id.txtPassword);
        View button = activity.findViewById(R.id.btnLogin);
        username.setText("ana");
        // Blank-only text counts as unfilled: the toast is checked at once, so nothing was sent.
        password.setText("  ");
        button.performClick();
        assertEquals("Aún no has terminado de escribir tus datos", ShadowToast.getTextOfLatestToast());
        password.setText("otra");
        button.performClick();
        // This toast comes only after the backend replies. The test waits for the second toast,
        // because the latest toast's text is still the blank-field one until then.
        TestBackend.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // After a refused login, the ly view is still visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly).getVisibility());
        setNetwork(false);
        // The connection is checked before any request. The toast is asserted with no wait, and no
        // username is stored at any step.
        button.performClick();
        assertEquals("No tienes conexión a internet", ShadowToast.getTextOfLatestToast());
        assertFalse(preferences.contains("username"));
    }

    @Test
    public void storedUserSkipsLogin() {
        LoginActivity activity = start(LoginActivity.class);
        // With the seeded username, LoginActivity finishes during setup and opens EventActivity.
        assertTrue(activity.isFinishing());
        assertEquals(EventActivity.class.getName(), started(activity));
    }

    @Test
    public void eventsListedAndPickingOneStoresIt() throws Exception {
        EventActivity activity = start(EventActivity.class);
        RecyclerView list = activity.findViewById(R.id.lstEvents);
        // The rows exist only after the events reply arrives; "ana" has two events.
        TestBackend.waitFor(() -> list.getChildCount() == 2);
        tapRow(list, 0);
        assertEquals(DetailActivity.class.getName(), started(activity));
        assertEquals("1", preferences.getString("idEvent", null));
        assertEquals("Concierto de Primavera", preferences.getString("nameEvent", null));
        assertEquals("2027-03-21 20:00", preferences.getString("dateEvent", null));
        assertEquals("Orquesta sinfónica en el teatro principal", preferences.getString("descriptionEvent", null));
        assertEquals("5", preferences.getString("ticketsEvent", null));
        assertEquals("1750", preferences.getString("totalEvent", null));
        // Only a lower bound is checked, so this holds however many tickets are already validated.
        assertTrue(Integer.parseInt(preferences.getString("validsEvent", null)) >= 1);
    }

    @Test
    public void logoutClearsUserAndOpensLogin() {
        EventActivity activity = start(EventActivity.class);
        // Logout is an options-menu item. It removes username and opens LoginActivity.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertFalse(preferences.contains("username"));
        assertEquals(LoginActivity.class.getName(), started(activity));
    }

    @Test
    public void detailShowsEventAndOpensEachScreen() {
        // dateEvent and descriptionEvent are not seeded by setUp, so this test adds them for the
        // detail fields.
        preferences.edit().putString("dateEvent", "2027-03-21 20:00").putString("descriptionEvent", "Orquesta").apply();
        DetailActivity activity = start(DetailActivity.class);
        assertEquals("Concierto de Primavera", text(activity, R.id.lblEventName));
        assertEquals("2027-03-21 20:00", text(activity, R.id.lblEventDate));
        assertEquals("Orquesta", text(activity, R.id.lblEventDescription));
        int[] buttons = {R.id.btnList, R.id.btnScan, R.id.btnScan2, R.id.btnReport};
        Class<?>[] screens = {ClientActivity.class, ScanActivity.class, Scan2Activity.class, ReportActivity.class};
        // started takes each Intent off the queue, so each check sees only the screen opened by
        // that button.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(activity));
        }
    }

    private RecyclerView loadedClients(ClientActivity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.lstClients);
        // Waits until the clients reply has been bound into count rows.
        TestBackend.waitFor(() -> list.getChildCount() == count);
        return list;
    }

    @Test
    public void clientsListedAndPickingOneStoresIt() throws Exception {
        ClientActivity activity = start(ClientActivity.class);
        // Position 1 is the second client in reply order, with id "11".
        tapRow(loadedClients(activity, 3), 1);
        assertEquals("11", preferences.getString("idClient", null));
        assertEquals("Juan Pérez", preferences.getString("nameClient", null));
        assertEquals(TicketActivity.class.getName(), started(activity));
    }

    @Test
    public void clientSearchFiltersByNameIgnoringCase() throws Exception {
        ClientActivity activity = start(ClientActivity.class);
        RecyclerView list = loadedClients(activity, 3);
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The search submits "carla" in lower case and finds exactly one client, "Carla Gómez", so
        // matching ignores case.
        search.setQuery("carla", true);
        TestBackend.waitFor(() -> list.getChildCount() == 1);
        tapRow(list, 0);
        assertEquals("Carla Gómez", preferences.getString("nameClient", null));
        // A query with no match leaves the previous filtered list in place, so the item count
        // stays 1.
        search.setQuery("nadie", true);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void clientsWithoutNetworkShowMessageUntilRetry() throws Exception {
        setNetwork(false);
        ClientActivity activity = start(ClientActivity.class);
        View panel = activity.findViewById(R.id.lyNoInternet);
        // With no network, the screen shows the lyNoInternet panel with the noInternet string
        // instead of a list.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(activity.getString(R.string.noInternet), text(activity, R.id.lblNoInternet));
        setNetwork(true);
        ((ViewGroup) panel).getChildAt(1).performClick();
        assertTrue(loadedClients(activity, 3).isShown());
        // A successful retry hides the panel again.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void clientsOfEventWithoutTicketsShowMessage() throws Exception {
        // Event "3" has no clients. The same panel then shows an empty-list message, and the list
        // area lyInternet is hidden.
        preferences.edit().putString("idEvent", "3").apply();
        ClientActivity activity = start(ClientActivity.class);
        TestBackend.waitFor(() -> activity.findViewById(R.id.lyNoInternet).getVisibility() == View.VISIBLE);
        assertEquals("Este evento no tiene clientes", text(activity, R.id.lblNoInternet));
        assertEquals(View.GONE, activity.findViewById(R.id.lyInternet).getVisibility());
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView()).setQuery("juan", true);
        // Searching while no clients are loaded keeps the message visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyNoInternet).getVisibility());
    }

    @Test
    public void ticketsValidatedFromListOnce() throws Exception {
        preferences.edit().putString("idClient", "10").putString("nameClient", "María López").apply();
        TicketActivity activity = start(TicketActivity.class);
        ListView list = activity.findViewById(R.id.lstTickets);
        TestBackend.waitFor(() -> list.getChildCount() == 2);
        assertEquals("Cliente: María López", text(activity, R.id.lblClient));
        // cargar(null) reloads the tickets by hand. The count stays at two, so a reload replaces
        // the list rather than appending to it.
        activity.cargar(null);
        TestBackend.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(2, list.getCount());
        pickContextItem(list, 0, "Validar boleto");
        // A successful validation finishes TicketActivity and starts it again. The queued Intent
        // is that restart, which is rebuilt here to check the new status.
        TestBackend.waitFor(activity::isFinishing);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        TicketActivity reloaded = Robolectric.buildActivity(TicketActivity.class, restart).setup().get();
        ListView reloadedList = reloaded.findViewById(R.id.lstTickets);
        TestBackend.waitFor(() -> reloadedList.getChildCount() == 2);
        assertEquals("Validado", ((TextView) reloadedList.getChildAt(0).findViewById(R.id.lblStatus)).getText().toString());
        pickContextItem(reloadedList, 0, "Validar boleto");
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The second validation of the same ticket is refused. The message names the code
        // TICKET-id-id2 that was built from the row.
        assertEquals("El boleto TICKET-1001-1 ya fue validado", ShadowToast.getTextOfLatestToast());
    }

    private static int shownImage(Activity activity) {
        ImageView image = activity.findViewById(R.id.imgVerify);
        // 0 means no image has been set yet; otherwise this is the resource id the drawable was
        // made from, compared with R.mipmap.ok or R.mipmap.fail.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void typedCodeIsValidatedAndUnknownCodeFails() throws Exception {
        Scan2Activity activity = start(Scan2Activity.class);
        EditText code = activity.findViewById(R.id.txtCode);
        code.setText("TICKET-1002-1");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Pressing Done sends the code and empties the field at once, before any reply arrives.
        assertEquals("", code.getText().toString());
        TestBackend.waitFor(() -> shownImage(activity) == R.mipmap.ok);
        assertEquals("Boleto TICKET-1002-1 validado\nÁrea del Boleto: General", text(activity, R.id.txtVerify));
        // /validate now answers 500, so the failure text must include the HTTP status.
        HttpContext validate = failing("/validate");
        code.setText("TICKET-1001-2");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.waitFor(() -> shownImage(activity) == R.mipmap.fail);
        assertTrue(text(activity, R.id.txtVerify).contains("HTTP 500"));
        // Removing the context lets the next code get a normal answer.
        TestBackend.server.removeContext(validate);
        code.setText("TICKET-9-9");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.waitFor(() -> text(activity, R.id.txtVerify).startsWith("Código"));
        // A well-formed code that matches no ticket gets its own message.
        assertEquals("Código desconocido: TICKET-9-9", text(activity, R.id.txtVerify));
    }

    @Test
    public void scannedCodeIsValidatedOnceAndTapRestartsPreview() throws Exception {
        ScanActivity activity = start(ScanActivity.class);
        // The scanner's private camera field is read by reflection so the test can feed it preview
        // frames.
        Camera camera = ReflectionHelpers.getField(activity.codeScanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode("TICKET-1003-1", BarcodeFormat.QR_CODE, size.width, size.height);
        // A YUV 4:2:0 preview frame holds width*height luminance bytes plus half as many chroma
        // bytes. For example, 640x480 gives 307200 * 3 / 2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is drawn: dark modules are 0, light ones 255, and the
                // chroma bytes stay 0.
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // A blank frame goes first; it carries no code, so it must not start a validation.
        shadowOf(camera).invokePreviewCallback(new byte[frame.length]);
        shadowOf(camera).invokePreviewCallback(frame);
        TestBackend.waitFor(() -> shownImage(activity) == R.mipmap.ok);
        assertEquals("Boleto TICKET-1003-1 validado\nÁrea del Boleto: General", text(activity, R.id.txtVerify));
        // Tapping the scanner view clears the image and the text, so the same code can be read
        // again.
        activity.findViewById(R.id.scannerView).performClick();
        assertEquals(0, shownImage(activity));
        assertEquals("", text(activity, R.id.txtVerify));
        shadowOf(camera).invokePreviewCallback(frame);
        TestBackend.waitFor(() -> shownImage(activity) == R.mipmap.fail);
        // The second read of the same code reaches the backend and is refused.
        assertEquals("El boleto TICKET-1003-1 ya fue validado", text(activity, R.id.txtVerify));
    }

    @Test
    public void reportShowsSummaryAndAreasOfEachKind() throws Exception {
        // The summary fields come from the preferences, not from the backend, so they are seeded
        // before the screen starts.
        preferences.edit().putString("dateEvent", "2027-03-21 20:00").putString("ticketsEvent", "5")
                .putString("validsEvent", "1").putString("totalEvent", "1750").apply();
        ReportActivity activity = start(ReportActivity.class);
        assertEquals("Concierto de Primavera", text(activity, R.id.lblEventName));
        assertEquals("5", text(activity, R.id.lblEventNumTickets));
        assertEquals("1", text(activity, R.id.lblEventValids));
        // The total is shown with a "$ " prefix.
        assertEquals("$ 1750", text(activity, R.id.lblEventTotal));
        ListView physical = activity.findViewById(R.id.repfisico);
        ListView online = activity.findViewById(R.id.reponline);
        // Each list gets one header row once its reply arrives, so waiting on both header counts
        // waits for both replies.
        TestBackend.waitFor(() -> physical.getHeaderViewsCount() == 1 && online.getHeaderViewsCount() == 1);
        // getCount includes the header: 3 means the header plus two areas, and position 1 is the
        // first area.
        assertEquals(3, physical.getCount());
        Report vip = (Report) physical.getItemAtPosition(1);
        assertEquals("VIP", vip.getArea());
        assertEquals(2, vip.getSold());
        // On the online list, position 2 is its second area.
        assertEquals("Preferente", ((Report) online.getItemAtPosition(2)).getArea());
    }

    @Test
    public void errorStatusIsShownInsteadOfCrashing() throws Exception {
        // Every endpoint answers 500 for the whole test. The finally block removes whatever
        // contexts are still in refused.
        List<HttpContext> refused = new ArrayList<>();
        for (String path : new String[] {"/tickets", "/login", "/events", "/clients", "/validate", "/report"}) {
            refused.add(failing(path));
        }
        try {
            preferences.edit().putString("idClient", "10").apply();
            Activity activity = null;
            for (Class<? extends Activity> type : List.of(EventActivity.class, ClientActivity.class, TicketActivity.class)) {
                // screen is effectively final, as the lambda needs. activity keeps the last screen
                // started, TicketActivity, for the retry below.
                Activity screen = activity = start(type);
                TestBackend.waitFor(() -> screen.findViewById(R.id.lyNoInternet).getVisibility() == View.VISIBLE);
                assertTrue(text(screen, R.id.lblNoInternet).contains("HTTP 500"));
            }
            // Index 0 is /tickets, so only the ticket list recovers; its /validate call still
            // fails.
            TestBackend.server.removeContext(refused.remove(0));
            ((ViewGroup) activity.findViewById(R.id.lyNoInternet)).getChildAt(1).performClick();
            ListView list = activity.findViewById(R.id.lstTickets);
            TestBackend.waitFor(() -> list.getChildCount() == 2);
            pickContextItem(list, 0, "Validar boleto");
            TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // On the ticket list, the validate failure appears as a toast, not in the panel.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 500"));

            ScanActivity scan = start(ScanActivity.class);
            // verifyTicket is called directly with an event id and a code, without the camera.
            scan.verifyTicket("1", "TICKET-1001-2");
            TestBackend.waitFor(() -> shownImage(scan) == R.mipmap.fail);
            assertTrue(text(scan, R.id.txtVerify).contains("HTTP 500"));

            // ReportActivity logs each failed call under the tag "onFailure". The wait counts two
            // new entries, one per report request, on top of what earlier screens logged.
            int failures = ShadowLog.getLogsForTag("onFailure").size();
            ReportActivity report = start(ReportActivity.class);
            TestBackend.waitFor(() -> ShadowLog.getLogsForTag("onFailure").size() == failures + 2);
            // A failed report leaves the physical list empty, without even a header.
            assertEquals(0, ((ListView) report.findViewById(R.id.repfisico)).getCount());

            preferences.edit().clear().apply();
            LoginActivity login = start(LoginActivity.class);
            ((EditText) login.findViewById(R.id.txtUsername)).setText("ana");
            ((EditText) login.findViewById(R.id.txtPassword)).setText("ana123");
            login.findViewById(R.id.btnLogin).performClick();
            // The ticket list's validate failure already showed one toast, so the login failure is
            // the second.
            TestBackend.waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 500"));
            // A failed login stores no username.
            assertFalse(preferences.contains("username"));
        } finally {
            // Runs even when an assertion fails, so later tests get normal answers. The /tickets
            // context was already taken out of refused.
            refused.forEach(TestBackend.server::removeContext);
        }
    }
}
