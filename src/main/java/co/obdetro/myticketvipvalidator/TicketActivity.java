/*
 * Lists the tickets of the client and event whose ids are stored in the "ValidatorPreferences"
 * store, and lets the user validate one through a long-press context menu. onCreate loads the
 * preferences and calls initViews, which binds the views and then either loads the tickets or
 * shows the error panel; cargar repeats that check on demand. loadTickets fills tickets and the
 * parallel ticketCodes array, so index i of both describes the same ticket. onContextItemSelected
 * uses the pressed row's position to pick the code for validateTicket, and a successful validation
 * restarts the activity, which reloads the list.
 */
package co.obdetro.myticketvipvalidator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.obdetro.myticketvipvalidator.models.Request;
import co.obdetro.myticketvipvalidator.models.Ticket;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import adapters.TicketAdapter;
import api.ApiClient;
import api.ApiService;

public class TicketActivity extends AppCompatActivity {

    TextView eventView, clientView, noInternetView;
    ListView ticketList;
    Context context;
    SharedPreferences preferences;
    /**
     * List handed to TicketAdapter; each successful load replaces its entries.
     */
    List<Ticket> tickets = new ArrayList<>();
    /**
     * Holds the code sent for validation, one per ticket at the same index; it stays null until a
     * load succeeds, and the context menu is registered only then.
     */
    String[] ticketCodes;
    LinearLayout noInternetLayout, internetLayout;
    ProgressBar progressBar;

    /**
     * Reads preferences through loadTickets, so onCreate must set preferences before calling this.
     */
    private void initViews() {
        noInternetLayout = findViewById(R.id.lyNoInternet);
        internetLayout = findViewById(R.id.lyInternet);

        progressBar = findViewById(R.id.progressBar);

        eventView = findViewById(R.id.lblEvent);
        clientView = findViewById(R.id.lblClient);
        noInternetView = findViewById(R.id.lblNoInternet);

        ticketList = findViewById(R.id.lstTickets);

        if (isNetworkAvailable()) {
            showContent();
            // Cargar la lista de boletos del servicio web
            loadTickets();
        } else {
            showError(getResources().getString(R.string.noInternet));
        }
    }

    /**
     * This and showContent each show one panel and hide the other.
     */
    private void showError(String errorMessage) {
        noInternetLayout.setVisibility(View.VISIBLE);
        internetLayout.setVisibility(View.GONE);

        noInternetView.setText(errorMessage);
    }

    // Mostrar u ocultar la barra de progreso
    private void toggleProgress() {
        // Unlike the scan screens, only the progress bar flips here; the panels keep their
        // visibility.
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showContent() {
        noInternetLayout.setVisibility(View.GONE);
        internetLayout.setVisibility(View.VISIBLE);
    }

    // Método para cargar los boletos desde el servicio web
    public void loadTickets() {
        toggleProgress();
        // getString returns null for a missing key, and that null is passed to the request as the
        // id.
        ApiClient.getClient().create(ApiService.class).getTickets(preferences.getString("idEvent", null),
                preferences.getString("idClient", null)).enqueue(new Callback<Request>() {
            @Override
            public void onFailure(Call<Request> call, Throwable t) {
                toggleProgress();
                showError(t.toString());
            }

            @Override
            public void onResponse(Call<Request> call, Response<Request> response) {
                // A null body, for example on a non-2xx status, goes to onFailure, which toggles
                // the progress and shows the error; returning prevents a second toggle.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                toggleProgress();

                // A success with an empty ticket list is treated like an error and shows the
                // server's message in the error panel.
                if (response.body().getSuccess().equals("1") && response.body().getTicket().size() > 0) {
                    showContent();
                    // The list object is cleared and refilled in place, and ticketCodes is rebuilt
                    // at the new size, so both stay the same length.
                    tickets.clear();
                    ticketCodes = new String[response.body().getTicket().size()];
                    for (int i = 0; i < response.body().getTicket().size(); i++) {
                        tickets.add(response.body().getTicket().get(i));
                        // Because the left operand is already a String, the char '-' is appended
                        // as text: id 12 and id2 34 give "TICKET-12-34".
                        ticketCodes[i] = "TICKET" + '-' + response.body().getTicket().get(i).getId() +
                                '-' + response.body().getTicket().get(i).getId2();
                    }
                    // Cargar los datos del boleto en la vista
                    clientView.setText("Cliente: " + preferences.getString("nameClient", null));
                    eventView.setText("Evento: " + preferences.getString("nameEvent", null));
                    // Renderizar el adapter
                    ticketList.setAdapter(new TicketAdapter(context, tickets));
                    // El listener de menu contextual el registra en esta instancia
                    registerForContextMenu(ticketList);
                } else {
                    showError(response.body().getMessage());
                }
            }
        });
    }

    // Método para verificar si hay conexión a internet
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void validateTicket(String eventId, String ticketId) {
        // Sends one ticket code; failures and rejections appear as a Toast while the list stays on
        // screen.
        toggleProgress();
        ApiClient.getClient().create(ApiService.class).validateTicket(eventId, ticketId)
                .enqueue(new Callback<Request>() {
                    @Override
                    public void onFailure(Call<Request> call, Throwable t) {
                        toggleProgress();
                        Log.d("onFailure", t.toString());
                        Toast.makeText(context, t.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<Request> call, Response<Request> response) {
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        toggleProgress();
                        if (response.body().getSuccess().equals("1")) {
                            // Refrescar esta actividad
                            Intent intent = getIntent();
                            // Calling finish and then startActivity with the same intent replaces
                            // this screen with a fresh instance whose onCreate loads the tickets
                            // again.
                            finish();
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // Metodo para recargar después de haber presionado el btn
    public void cargar(View view) {
        // Runs the same availability check as initViews, so a retry after reconnecting swaps the
        // error panel back to the list and reloads it.
        if (isNetworkAvailable()) {
            showContent();
            loadTickets();
        } else {
            showError(getResources().getString(R.string.noInternet));
        }
    }

    // Listener de menú contextual a la lista
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Deteccción del elemento dentro de la lista que se presionó
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // Validar la acción
        if (item.getItemId() == R.id.lblValidate) {
            // Acción pertinente al validateTicket
            validateTicket(preferences.getString("idEvent", null), ticketCodes[info.position]);
            // info.position indexes ticketCodes directly because this list has no header view.
            // Returning true marks the selection as handled.
            return true;
        } else {
            // Items other than the validate action go to the default handling.
            return super.onContextItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        // Mostrar ícono de regresar (back)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        // Inicializando las preferencias para esta actividad
        preferences = getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);

        // This must come after preferences is set, since the load it may start reads the stored
        // ids.
        initViews();
    }

    // Para crear el menu contextual
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only ticketList is registered, so this menu appears only for its rows.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Acciones");
        // Se infla desde xml
        getMenuInflater().inflate(R.menu.menu_opciones, menu);
    }
}
