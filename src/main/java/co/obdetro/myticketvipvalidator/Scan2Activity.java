/*
 * Validates a ticket code entered in a text field. An IME search or done action, or an Enter key
 * press, sends the field's text with the "idEvent" value from the "ValidatorPreferences" store to
 * the backend. While the request runs, toggleProgress hides the scroll content and shows the
 * progress bar. The callback toggles back before drawing an ok or fail image with a message.
 * Because toggleProgress only inverts the current state, each request toggles once at the start
 * and once at the end.
 */
package co.obdetro.myticketvipvalidator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.obdetro.myticketvipvalidator.models.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import api.ApiClient;
import api.ApiService;

public class Scan2Activity extends AppCompatActivity {

    Context context;
    SharedPreferences preferences;
    ProgressBar progressBar;
    ScrollView scrollView;

    EditText codeInput;
    ImageView resultImage;
    TextView resultView;

    /**
     * An IME action may arrive with a null KeyEvent, so the null check guards the key tests; a
     * hardware Enter passes as ACTION_DOWN with KEYCODE_ENTER.
     */
    private boolean onEditorAction(final TextView textView, int actionId, KeyEvent keyEvent) {

        // Verificar si se detecta la tecla "Enter"
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            // Shift+Enter is not consumed and falls through to return false, leaving it to the
            // field's default handling.
            if (keyEvent == null || !keyEvent.isShiftPressed()) {
                // Aquí irá las acciones de verificación
                verifyTicket(preferences.getString("idEvent", null), codeInput.getText().toString());
                // The text was already passed to verifyTicket, so clearing here readies the field
                // for the next code without affecting the request.
                codeInput.setText("");

                // Indica que el evento fue capturado
                return true;
            }
        }
        return false;
    }

    // Alternar entre la barra de progreso y el contenido
    private void toggleProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void verifyTicket(String eventId, String ticketId) {
        toggleProgress();
        ApiClient.getClient().create(ApiService.class).validateTicket(eventId, ticketId).enqueue(new Callback<Request>() {
            @Override
            public void onFailure(Call<Request> call, Throwable t) {
                toggleProgress();
                Log.d("onFailure", t.toString());
                resultImage.setImageResource(R.mipmap.fail);
                resultView.setText(t.toString());
            }

            @Override
            public void onResponse(Call<Request> call, Response<Request> response) {
                // onFailure toggles the progress itself, so returning here keeps the toggle below
                // from running a second time.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                toggleProgress();

                if (response.body().getSuccess().equals("1")) {
                    resultImage.setImageResource(R.mipmap.ok);
                    // With message M and area A, the text reads M, a newline, then "Área del
                    // Boleto: A".
                    resultView.setText(response.body().getMessage() + "\nÁrea del Boleto: " +
                            response.body().getArea());
                } else {
                    resultImage.setImageResource(R.mipmap.fail);
                    resultView.setText(response.body().getMessage());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan2);

        // Mostrar ícono de regresar (back)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        // Preferences must be loaded before the listener is set, since every submitted code reads
        // "idEvent" from them.
        preferences = getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);

        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scroll_view);

        // Enalzar elementos gráficos en la vista
        resultImage = findViewById(R.id.imgVerify);
        resultView = findViewById(R.id.txtVerify);

        codeInput = findViewById(R.id.txtCode);
        codeInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }
}
