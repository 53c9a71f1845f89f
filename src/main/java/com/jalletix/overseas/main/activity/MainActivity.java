/*
 * Main screen: after the base setup, it shows the activity_main layout and sets the title text to
 * the app name.
 */
package com.jalletix.overseas.main.activity;

import android.os.Bundle;

import com.jalletix.overseas.main.base.MyActivity;
import com.overseas_nds.R;

public class MainActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        setTitleText(R.string.app_name);
    }
}
