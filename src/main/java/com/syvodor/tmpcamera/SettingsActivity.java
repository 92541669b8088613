/*
 * Shows and edits how many days photos are kept. onCreate reads the count from the private "App"
 * preferences, falling back to AutoDelete.days when none is stored, and shows it on a label and a
 * seek bar. Each move of the bar then rewrites both the label and the stored count.
 */
package com.syvodor.tmpcamera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets how many days AutoDelete keeps photos: "days" in the "App" preferences.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SharedPreferences sharedPreferences = getSharedPreferences("App", MODE_PRIVATE);
        TextView daysText = findViewById(R.id.daysText);
        SeekBar daysSeekBar = findViewById(R.id.daysSeekBar);
        // AutoDelete.days is used only while nothing is stored; at 14 the bar starts at progress
        // 13.
        int days = sharedPreferences.getInt("days", AutoDelete.days);
        daysText.setText(getString(R.string.keep_days, days));
        // The bar runs from 0 to 29 for 1 to 30 days, since SeekBar.setMin needs API 26.
        daysSeekBar.setProgress(days - 1);
        daysSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                daysText.setText(getString(R.string.keep_days, progress + 1));
                // The count is written on every change, whether from a finger or from setProgress,
                // because fromUser is not checked. For example, progress 6 stores 7.
                sharedPreferences.edit().putInt("days", progress + 1).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }
}
