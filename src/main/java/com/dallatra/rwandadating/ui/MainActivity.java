/*
 * Sets the main layout and places the home fragment in its container.
 */
package com.dallatra.rwandadating.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dallatra.rwandadating.Fragment.HomeFragmentNewAlgo;
import com.dallatra.rwandadating.R;

/**
 * The launcher and the start of the app: it hosts the home screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Adds the fragment only on a fresh start: after recreation the fragment manager restores
        // the fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HomeFragmentNewAlgo())
                    .commit();
        }
    }
}
