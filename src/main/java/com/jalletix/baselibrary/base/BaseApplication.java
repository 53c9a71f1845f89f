package com.jalletix.baselibrary.base;

import android.app.Application;

/**
 * 所有应用的Application基类
 */
public class BaseApplication extends Application {
}
