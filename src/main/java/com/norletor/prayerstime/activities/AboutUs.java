/*
 * Shows the about screen: on creation it only inflates the activity_about_us layout and holds no
 * other state or behavior.
 */
package com.norletor.prayerstime.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norletor.prayerstime.R;

/**
 * Says what the app is.
 */
public class AboutUs extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
