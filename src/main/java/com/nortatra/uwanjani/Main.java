/*
 * Deprecated entry screen that immediately opens Home and finishes itself, so it never stays on
 * the back stack.
 */
package com.nortatra.uwanjani;

import android.content.Intent;
import android.os.Bundle;

@Deprecated
public class Main extends SabianActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent homeIntent = new Intent(Main.this, Home.class);
        startActivity(homeIntent);

        finish();
    }
}
