/*
 * Inflates the activity_info layout as one fixed screen; it keeps no state and handles no input of
 * its own.
 */
package com.galsavio.code;

import android.app.Activity;
import android.os.Bundle;

// Zeigt die Spielanleitung; zurück geht es mit der Zurück-Taste
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
