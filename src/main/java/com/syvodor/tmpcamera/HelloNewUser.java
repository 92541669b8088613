/*
 * Shows a welcome layout with the action bar hidden, and closes itself when the view with id
 * button is tapped.
 */
package com.syvodor.tmpcamera;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HelloNewUser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello_new_user);
        getSupportActionBar().hide();
        findViewById(R.id.button).setOnClickListener(v -> {
            finish();
        });
    }

}
