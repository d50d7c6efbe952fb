/*
 * Shows a summary of the event stored in the "ValidatorPreferences" store, with two report lists
 * fetched from the backend below it. onCreate opens the preferences first. Then showEventInfo
 * binds every view, including both ListViews, and fills the labels from stored strings. Only after
 * that does onCreate start two independent asynchronous requests, one for "FISICO" and one for
 * "ONLINE", and each callback fills the list it was handed. Both requests take the event id from
 * the same store under "idEvent".
 */
package co.obdetro.myticketvipvalidator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.obdetro.myticketvipvalidator.models.Report;
import co.obdetro.myticketvipvalidator.models.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import adapters.ReportAdapter;
import api.ApiClient;
import api.ApiService;

public class ReportActivity extends AppCompatActivity {

    TextView eventNameView, eventDateView, ticketsCountView, validsView, totalView;
    Context context;
    SharedPreferences preferences;
    ListView physicalList, onlineList;
    ReportAdapter reportAdapter;
    /**
     * Both report callbacks write these two fields, so they hold whichever response arrived last;
     * each ListView keeps its own adapter reference regardless.
     */
    List<Report> reports;

    // Método para mostrar en pantalla la información del evento
    private void showEventInfo() {
        // The lists are bound here, so showEventInfo must run before loadReport, which receives
        // these fields as arguments.
        physicalList = findViewById(R.id.repfisico);
        onlineList = findViewById(R.id.reponline);

        eventNameView = findViewById(R.id.lblEventName);
        eventDateView = findViewById(R.id.lblEventDate);
        ticketsCountView = findViewById(R.id.lblEventNumTickets);
        validsView = findViewById(R.id.lblEventValids);
        totalView = findViewById(R.id.lblEventTotal);

        // A missing key yields null, which TextView shows as empty text.
        eventNameView.setText(preferences.getString("nameEvent", null));
        eventDateView.setText(preferences.getString("dateEvent", null));
        ticketsCountView.setText(preferences.getString("ticketsEvent", null));
        validsView.setText(preferences.getString("validsEvent", null));
        // With "1500" stored this shows "$ 1500"; a missing key gives "$ null", since string
        // concatenation turns null into that text.
        totalView.setText("$ " + preferences.getString("totalEvent", null));
    }

    /**
     * Fetches the report of the given type for the stored event and fills the given list only when
     * the call succeeds with at least one row; failures are only logged, so the list stays empty.
     */
    public void loadReport(String type, ListView listview) {
        ApiClient.getClient().create(ApiService.class).getReport(preferences.getString("idEvent", null), type).enqueue(new Callback<Request>() {
            @Override
            public void onFailure(Call<Request> call, Throwable t) {
                Log.d("onFailure", t.toString());
            }

            @Override
            public void onResponse(Call<Request> call, Response<Request> response) {
                // Retrofit leaves the body null, for example on a non-2xx status, so that case is
                // wrapped in an HttpException and logged like a network failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getSuccess().equals("1")) {
                    if (response.body().getReport().size() > 0) {
                        reports = new ArrayList<>();
                        reports.addAll(response.body().getReport());
                        reportAdapter = new ReportAdapter(context, reports);
                        // Agregar un encabezado a la lista
                        View header = getLayoutInflater().inflate(R.layout.item_report_header, null);
                        // The header takes position 0, so row positions in this list are one
                        // higher than the matching indexes into reports.
                        listview.addHeaderView(header);
                        // Renderizar la lista
                        listview.setAdapter(reportAdapter);
                    }
                } else {
                    Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Inicializando las preferencias para esta actividad
        preferences = getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);
        context = this;
        showEventInfo();
        // Cargar reporte físicos
        loadReport("FISICO", physicalList);
        // Cargar reporte online
        loadReport("ONLINE", onlineList);
    }
}
