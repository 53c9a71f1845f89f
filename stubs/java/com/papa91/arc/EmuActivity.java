package com.papa91.arc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the emulator, a host program that is not rebuilt here: it shows the rom path
 * that the jsonData extra gives it, and connects to nothing.
 */
public class EmuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView romText = new TextView(this);
        try {
            romText.setText(new JSONObject(getIntent().getStringExtra("jsonData")).getString("romPath"));
        } catch (JSONException e) {
            romText.setText(e.getMessage());
        }
        setContentView(romText);
    }
}
