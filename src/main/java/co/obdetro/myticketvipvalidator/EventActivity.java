/*
 * Lists the events available to the user whose name is stored under "username" in the
 * "ValidatorPreferences" shared preferences, fetched asynchronously from the API. onCreate opens
 * the preferences, then initViews checks connectivity and either calls loadEvents or shows a
 * message panel in place of the list; cargar repeats that for a retry. The options menu offers
 * logout, which clears the stored user, closes this screen and opens the login screen.
 */
package co.obdetro.myticketvipvalidator;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.obdetro.myticketvipvalidator.models.Event;
import co.obdetro.myticketvipvalidator.models.Request;

import adapters.EventAdapter;
import api.ApiClient;
import api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class EventActivity extends AppCompatActivity {

    LinearLayout noInternetLayout;
    Context context;
    ProgressBar progress;
    TextView noInternetLabel;
    RecyclerView eventsView;
    SharedPreferences preferences;
    List<Event> events;

    private void initViews(){
        progress = findViewById(R.id.progressBar);
        noInternetLayout = findViewById(R.id.lyNoInternet);
        noInternetLabel = findViewById(R.id.lblNoInternet);
        eventsView = findViewById(R.id.lstEvents);

        eventsView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        eventsView.setLayoutManager(layoutManager);

        // With no active network no request is sent and the no-internet text replaces the list.
        if(hasNetwork()){
            showContent();
            loadEvents();
        }else showMessage(getResources().getString(R.string.noInternet));
    }

    private void showMessage(String message){
        noInternetLayout.setVisibility(View.VISIBLE);
        eventsView.setVisibility(View.GONE);
        noInternetLabel.setText(message);
    }

    /**
     * Toggles rather than sets, so every show must be paired with exactly one hide.
     */
    private void toggleProgress(){
        progress.setVisibility(progress.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
    }

    private void showContent(){
        noInternetLayout.setVisibility(View.GONE);
        eventsView.setVisibility(View.VISIBLE);
    }

    public void loadEvents(){
        toggleProgress();

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The username is read when the call is made, so it reflects the latest login.
        Call<Request> request = apiService.getEvents(preferences.getString("username",null));
        request.enqueue(new Callback<Request>() {
            @Override
            public void onFailure(Call<Request> call, Throwable t) {
                toggleProgress();
                showMessage(t.toString());
            }

            @Override
            public void onResponse(Call<Request> call, Response<Request> response) {
                // A null body is handed to onFailure, which hides the progress bar and shows the
                // error text; returning early avoids a second toggle that would show the bar
                // again.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                toggleProgress();
                // Only the string "1" counts as success; otherwise, or when the list is empty, the
                // server's message is shown instead of the list.
                if(response.body().getSuccess().equals("1")) {
                    if (response.body().getEvent().size() > 0) {
                        showContent();
                        events = new ArrayList<>();
                        // Copies the events into a new list, so each load replaces the previous
                        // list rather than extending it.
                        for(int i=0;i<response.body().getEvent().size();i++){
                            events.add(response.body().getEvent().get(i));
                        }
                        eventsView.setAdapter(new EventAdapter(context,events));
                    } else showMessage(response.body().getMessage());
                } else showMessage(response.body().getMessage());
            }
        });
    }

    /**
     * A null active network means no connection; a network that is still connecting already counts
     * as available.
     */
    public boolean hasNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Has the View parameter an XML onClick attribute needs, and reruns the network check so a
     * retry loads events once connected.
     */
    public void cargar(View view){
        if(hasNetwork()){
            showContent();
            loadEvents();
        }else showMessage(getResources().getString(R.string.noInternet));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        context = this;

        /* Create/Get local reference to SharedPreferences object */
        preferences = getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_logout) {

            /* Clears the logged-in user from shared preferences */
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // Putting null removes the stored username, which clears the login.
            preferencesEditor.putString("username", null);
            preferencesEditor.apply();

            // Finishing before starting the login screen drops this screen from the back stack, so
            // Back does not return to the events of the logged-out user.
            finish();
            startActivity(new Intent(this, LoginActivity.class));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
