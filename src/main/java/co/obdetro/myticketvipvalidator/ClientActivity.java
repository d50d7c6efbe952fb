/*
 * Shows the clients of the event whose id is stored under "idEvent" in the "ValidatorPreferences"
 * shared preferences, fetched asynchronously from the API and listed in a RecyclerView. onCreate
 * opens the preferences and then calls initViews, which checks connectivity and either starts
 * loadClients or shows a message panel; cargar repeats that check for a retry. The callback of
 * loadClients fills the clients field and the adapter, which the search box later reads to filter
 * by name. showMessage and showContent swap the message panel and the list panel, so only one is
 * visible at a time.
 */
package co.obdetro.myticketvipvalidator;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obdetro.myticketvipvalidator.models.Client;
import co.obdetro.myticketvipvalidator.models.Request;

import adapters.ClientAdapter;
import api.ApiClient;
import api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ClientActivity extends AppCompatActivity {

    LinearLayout noInternetLayout;
    LinearLayout internetLayout;
    Context context;
    ProgressBar progress;
    TextView eventLabel;
    TextView noInternetLabel;
    RecyclerView clientsView;
    ClientAdapter adapter;
    /**
     * Full list from the last successful load; search filters read from it but never modify it, so
     * a later search still sees every client.
     */
    List<Client> clients;

    SharedPreferences preferences;

    /**
     * Keeps clients whose lowercased name contains the lowercased query, in their original order;
     * for example "ana" matches "DIANA". A null list yields an empty list.
     */
    private List<Client> filterClients(final List<Client> originalClientList, String searchTextData) {
        String constraint = searchTextData.toLowerCase();
        final List<Client> filteredList = new ArrayList<Client>();
        if (originalClientList != null) {
            for (final Client client : originalClientList) {
                final String clientName = client.getName().toLowerCase();
                if (clientName.contains(constraint)) {
                    filteredList.add(client);
                }
            }
        }
        return filteredList;
    }

    private void initViews(){
        noInternetLayout = findViewById(R.id.lyNoInternet);
        internetLayout = findViewById(R.id.lyInternet);
        progress = findViewById(R.id.progressBar);
        eventLabel = findViewById(R.id.lblEvent);
        noInternetLabel = findViewById(R.id.lblNoInternet);
        clientsView = findViewById(R.id.lstClients);

        clientsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        clientsView.setLayoutManager(layoutManager);

        // Without an active network no request is made and the no-internet text is shown instead.
        if(hasNetwork()){
            showContent();
            loadClients();
        }else showMessage(getResources().getString(R.string.noInternet));
    }

    private void showMessage(String message){
        noInternetLayout.setVisibility(View.VISIBLE);
        internetLayout.setVisibility(View.GONE);
        noInternetLabel.setText(message);
    }

    /**
     * Flips visibility rather than setting it, so each call that shows the bar must be matched by
     * exactly one later call that hides it.
     */
    private void toggleProgress(){
        progress.setVisibility(progress.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }

    private void showContent(){
        noInternetLayout.setVisibility(View.GONE);
        internetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the event id at call time, so it must run after onCreate has opened preferences.
     */
    public void loadClients(){
        toggleProgress();

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<Request> request = apiService.getClients(preferences.getString("idEvent",null));
        request.enqueue(new Callback<Request>() {
            @Override
            public void onFailure(Call<Request> call, Throwable t) {
                toggleProgress();
                showMessage(t.toString());
            }

            @Override
            public void onResponse(Call<Request> call, Response<Request> response) {
                // A missing body is routed through onFailure so the progress bar is hidden once
                // and an error text is shown; the return skips the second toggle below, which
                // would show the bar again.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                toggleProgress();
                // The API signals success with the string "1"; any other value shows the server's
                // message.
                if(response.body().getSuccess().equals("1")) {
                    if (response.body().getClient().size() > 0) {
                        showContent();
                        clients = new ArrayList<>();
                        clients.addAll(response.body().getClient());
                        adapter = new ClientAdapter(context,clients);
                    } else {
                        showMessage(response.body().getMessage());
                        clients = new ArrayList<>();
                        clients.add(0,new Client());
                        adapter = new ClientAdapter(context,clients);
                    }
                    clientsView.setAdapter(adapter);
                } else showMessage(response.body().getMessage());
            }
        });
    }

    public boolean hasNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Public and taking a View, the signature an XML onClick attribute needs; it repeats the
     * network check so a retry after reconnecting reloads the list.
     */
    public void cargar(View view){
        if(hasNetwork()){
            showContent();
            loadClients();
        }else showMessage(getResources().getString(R.string.noInternet));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept for the callbacks, which build adapters with it after this method returns.
        context = this;

        /* Create/Get local reference to SharedPreferences object */
        preferences = getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buscar, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering runs only on submit, not while typing, since onQueryTextChange does
                // nothing; when nothing matches, the adapter keeps its current list.
                List<Client> filtered = filterClients(clients, s);
                if(filtered.size()>0) adapter.updateList(filtered);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
