package co.obdetro.myticketvipvalidator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import co.obdetro.myticketvipvalidator.models.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import api.ApiClient;
import api.ApiService;

/**
 * Login screen. A stored "username" preference serves as the session, so once it exists the
 * activity forwards straight to EventActivity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText usernameInput, passwordInput;
    Context context;
    SharedPreferences preferences;
    Button loginButton;
    ProgressBar progressBar;
    RelativeLayout loadingLayout;

    /**
     * Both fields must be non-blank after trimming before the network check and login run. The
     * untrimmed text is what gets sent.
     */
    private void attemptLogin(View v) {
        // Verificar si ni el usuario ni la contraseña están en blanco o no contienen datos
        if (usernameInput.getText().toString().trim().length() > 0 && passwordInput.getText().toString().trim().length() > 0) {
            // Verificar si hay conexión a internet
            if (isNetworkAvailable()) {
                // Iniciar sesión
                login();
            } else {
                Toast.makeText(context, "No tienes conexión a internet", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Aún no has terminado de escribir tus datos", Toast.LENGTH_LONG).show();
        }
    }

    // Alternar entre la barra de progreso y el contenido
    private void toggleProgress() {
        // Each call flips both views based on the progress bar's current state, so calls must stay
        // paired: one when a request starts and one in each callback.
        if (progressBar.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    // Método para verificar si hay conexión a internet
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so the request can still end in
        // onFailure.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void login() {
        toggleProgress();
        // Invocando al método de iniciar sesión
        ApiClient.getClient().create(ApiService.class).login(usernameInput.getText().toString(), passwordInput.getText().toString()).enqueue(new Callback<Request>() {
            @Override
            public void onFailure(Call<Request> call, Throwable t) {
                toggleProgress();
                // Mostrar mensaje con el error
                Toast.makeText(context, t.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<Request> call, Response<Request> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // This runs before the body is checked, so the form comes back for both outcomes.
                // Only a success value of exactly "1" logs in; anything else shows the server
                // message.
                toggleProgress();

                // Verificar la respuesta del servicio backend
                if (response.body().getSuccess().equals("1")) {
                    // Guardar datos de sesión en las preferencias
                    SharedPreferences.Editor prefsEditor = preferences.edit();

                    // Nombre de usuario
                    prefsEditor.putString("username", usernameInput.getText().toString());
                    // Only the username is kept here; the password is not stored.
                    prefsEditor.apply();

                    Intent loginIntent = new Intent(context, EventActivity.class);
                    // Iniciar la actividad sin posibilidad de volver
                    startActivity(loginIntent);
                    finish();
                } else {
                    Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;

        // Inicializando las preferencias de la aplicación
        preferences = getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);

        // Verificar si ya se ha iniciado una sesión con anterioridad
        if (preferences.contains("username")) {
            Intent loginIntent = new Intent(context, EventActivity.class);
            // Iniciar la actividad sin posibilidad de volver
            startActivity(loginIntent);
            finish();
        }

        usernameInput = findViewById(R.id.txtUsername);
        passwordInput = findViewById(R.id.txtPassword);

        progressBar = findViewById(R.id.progressBar);
        loadingLayout = findViewById(R.id.ly);

        loginButton = findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(v -> attemptLogin(v));
    }
}
