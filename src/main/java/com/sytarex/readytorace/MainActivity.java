/*
 * Shows the activity_main layout and puts the main menu in the action bar; picking the settings
 * item starts SettingsActivity, and every other item goes to the base class.
 */
package com.sytarex.readytorace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The main screen: shows the standings (StandingsFragment, from activity_main); its menu opens the
 * settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        // Items not handled here get the base class's answer.
        return super.onOptionsItemSelected(item);
    }
}
