/*
 * Shows the event selected earlier, reading its id, name, date and description from the
 * "ValidatorPreferences" shared preferences, and links to four other screens. onCreate must open
 * the preferences before bindViews, because bindViews reads them to fill the header. The buttons
 * get their listeners only after bindViews has looked them up.
 */
package co.obdetro.myticketvipvalidator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class DetailActivity extends AppCompatActivity {

    SharedPreferences preferences;

    ImageView headerImage;
    TextView nameView;
    TextView dateView;
    TextView descriptionView;

    Button scanButton;
    Button scanButton2;
    Button reportButton;
    Button listButton;

    private void bindViews() {
        scanButton = findViewById(R.id.btnScan);
        scanButton2 = findViewById(R.id.btnScan2);
        reportButton = findViewById(R.id.btnReport);
        listButton = findViewById(R.id.btnList);
        headerImage = findViewById(R.id.headerEventImg);
        nameView = findViewById(R.id.lblEventName);
        dateView = findViewById(R.id.lblEventDate);
        descriptionView = findViewById(R.id.lblEventDescription);

        // The header image URL is built from the stored event id; Picasso shows the placeholder
        // while loading and the same image if loading fails.
        Picasso.with(this).load("https://www.events.example/images/" + preferences.getString("idEvent", null) + ".jpg").placeholder(R.mipmap.picture).error(R.mipmap.picture).into(headerImage);
        nameView.setText(preferences.getString("nameEvent", null));
        dateView.setText(preferences.getString("dateEvent", null));
        descriptionView.setText(preferences.getString("descriptionEvent", null));

        headerImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Each open method takes a View so it can be passed as a method reference to
     * setOnClickListener; the view itself is unused.
     */
    private void openClients(View view){
        startActivity(new Intent(this, ClientActivity.class));
    }

    private void openScan(View view){
        startActivity(new Intent(this, ScanActivity.class));
    }

    private void openScan2(View view){
        startActivity(new Intent(this, Scan2Activity.class));
    }

    private void openReport(View view){
        startActivity(new Intent(this, ReportActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = getSharedPreferences("ValidatorPreferences", Context.MODE_PRIVATE);

        bindViews();

        // Each button starts its own screen; the list button goes to the client list.
        listButton.setOnClickListener(this::openClients);
        scanButton.setOnClickListener(this::openScan);
        scanButton2.setOnClickListener(this::openScan2);
        reportButton.setOnClickListener(this::openReport);
    }
}
