package com.dorratec.unicorn.global;

import android.app.Application;

import com.dorratec.unicorn.util.AppManager;

/**
 * The application; gives the code without a Context of its own the application context.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(AppManager.getInstance());
    }
}
