package com.sytarex.readytorace;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The main screen: shows the standings (StandingsFragment, from activity_main).
 */
public class MainActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
