/*
 * Validates tickets read by the camera. A CodeScanner draws on scannerView, and its decode
 * callback sends the decoded text with the stored "idEvent" value to the backend, then shows an ok
 * or fail image and message. onCreate must bind the views before building the scanner, because the
 * scanner needs scannerView. The camera preview runs from onResume until onPause releases its
 * resources, and tapping the scanner view restarts the preview and clears the previous result.
 * toggleProgress swaps the scroll content and the progress bar once when a request starts and once
 * when it ends.
 */
package co.obdetro.myticketvipvalidator;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.obdetro.myticketvipvalidator.models.Request;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import api.ApiClient;
import api.ApiService;

import com.google.zxing.Result;

public class ScanActivity extends AppCompatActivity {

    CodeScanner codeScanner;
    CodeScannerView scannerView;

    ImageView resultImage;
    TextView resultView;

    Context context;
    SharedPreferences preferences;
    ProgressBar progressBar;
    ScrollView scrollView;

    /**
     * Everything used by the scanner and by toggleProgress is bound here, so this must run before
     * the CodeScanner is constructed.
     */
    private void bindViews() {
        // Enalzar elementos gráficos en la vista
        resultImage = findViewById(R.id.imgVerify);
        resultView = findViewById(R.id.txtVerify);

        // Enlazar elementos para el escaneo
        scannerView = findViewById(R.id.scannerView);
        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scroll_view);
    }

    private void verifyScanResult(Result result) {
        verifyTicket(preferences.getString("idEvent", null), result.getText());
    }

    private void onCodeScanned(Result result) {
        // The result handler changes views, so it is posted to the UI thread instead of running on
        // the thread that delivered the decode.
        runOnUiThread(() -> verifyScanResult(result));
    }

    private void onScannerClick(View view) {
        codeScanner.startPreview();
        // Resource id 0 clears the image, so the result area stays blank until the next code is
        // verified.
        resultImage.setImageResource(0);
        resultView.setText("");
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

    /**
     * Sends the ticket code to the validation endpoint; results and errors land in resultImage and
     * resultView rather than a Toast.
     */
    public void verifyTicket(String eventId, String ticketId) {
        toggleProgress();
        ApiClient.getClient().create(ApiService.class).validateTicket(eventId, ticketId)
                .enqueue(new Callback<Request>() {
                    @Override
                    public void onFailure(Call<Request> call, Throwable t) {
                        toggleProgress();
                        Log.d("onFailure", t.toString());
                        resultImage.setImageResource(R.mipmap.fail);
                        resultView.setText(t.toString());
                    }

                    @Override
                    public void onResponse(Call<Request> call, Response<Request> response) {
                        // A null body, for example on a non-2xx status, goes to onFailure, which
                        // does its own toggle; returning here avoids a second one.
                        if (response.body() == null) {
                            onFailure(call, new HttpException(response));
                            return;
                        }
                        toggleProgress();

                        if (response.body().getSuccess().equals("1")) {
                            resultImage.setImageResource(R.mipmap.ok);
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
        setContentView(R.layout.activity_scan);

        // Mostrar ícono de regresar (back)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        // Inicializando las preferencias de la aplicación
        preferences = getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);

        // Binding de vistas
        bindViews();

        // Inicializando el scanner
        codeScanner = new CodeScanner(this, scannerView);

        // Asignando un listener para cuando se detecte un código
        codeScanner.setDecodeCallback(result -> onCodeScanned(result));

        // Clic en el scannerView para inicializar la lectura
        scannerView.setOnClickListener(v -> onScannerClick(v));

    }

    @Override
    protected void onPause() {
        // Camera resources are freed before the activity pauses; onResume starts the preview
        // again.
        codeScanner.releaseResources();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the preview starts when the screen first opens.
        codeScanner.startPreview();
    }
}
