/*
 * Shows a help screen with a close button and two cards: one opens a website, the other opens an
 * app's store listing. The website launch catches a missing or blocked target and shows a toast,
 * while the store launch falls back to a web address. Each card click closes the screen afterward.
 * onCreate must bind the views before attaching the listeners that use them.
 */
package com.bridelin.musicgen;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

public class HelpActivity extends AppCompatActivity {
    public Button cancelButton;
    public CardView musicCardView;
    public CardView websiteCardView;

    public void goToWebSite(){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://website.example/"));
        // SecurityException and ActivityNotFoundException are caught here and shown as a short
        // toast, so a missing or blocked browser does not crash the screen.
        try {
            startActivity(i);
        } catch (SecurityException e) {
            Toast.makeText(this, getString(R.string.error_security),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (ActivityNotFoundException e){
            Toast.makeText(this, getString(R.string.error_activity_not_found),
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void musicSite(){
        Uri uri = Uri.parse("market://details?id=com.bridelin.musiccreator");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // The flags open the listing as a separate task and document that is not kept in the back
        // stack.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // When no app handles the market scheme, the same listing is opened through its web
            // address instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.bridelin.musiccreator")));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        websiteCardView = findViewById(R.id.cardViewWebsite);
        musicCardView = findViewById(R.id.cardViewMusic);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        websiteCardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                websiteCardView.setRadius(10f);

                goToWebSite();

                // Runs whether or not the site opened, since goToWebSite handles its own failures.
                finish();
            }
        });

        musicCardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // OBLIGATORIO MINIMO ANDROID 24
                musicCardView.setRadius(9f);
                // Below API 24 the store is not opened; a long toast appears and the screen stays
                // open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    musicSite();
                    finish();
                } else {
                    Toast.makeText(HelpActivity.this, getString(R.string.android_version_not_supported), Toast.LENGTH_LONG).show();
                }
            }
        });

    }
}
