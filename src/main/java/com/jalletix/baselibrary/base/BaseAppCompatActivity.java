/*
 * Base activity that keeps a process-wide list of live instances from onCreate to onDestroy, so
 * finishAllActivities can finish each of them. It also offers a short toast and one reusable
 * progress dialog per activity.
 */
package com.jalletix.baselibrary.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类: 提示, 加载框, 关闭所有打开的Activity
 */
public class BaseAppCompatActivity extends Activity {
    /**
     * Static, so the list is shared by every subclass instance in the process.
     */
    private static final List<Activity> openActivities = new ArrayList<>();
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        openActivities.remove(this);
        super.onDestroy();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String text) {
        // The dialog is created on first use and then reused, so later calls only change its
        // message.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(text);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void finishAllActivities() {
        // Loops over a copy so that removals from the list during finishing cannot disturb the
        // iteration.
        for (Activity activity : new ArrayList<>(openActivities)) {
            activity.finish();
        }
    }
}
