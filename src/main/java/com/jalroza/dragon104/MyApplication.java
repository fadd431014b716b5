/*
 * Holds process-wide state: the shared ChannelDatabase, the chosen category id and the application
 * instance. The instance and database are set up in onCreate when the process starts.
 */
package com.jalroza.dragon104;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyApplication extends Application {

    public static ChannelDatabase database;
    public static int selectedCategoryId;
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        database = new ChannelDatabase(this);
        // Opening the database once here runs its onCreate and creates the tables before any
        // screen queries them.
        database.getWritableDatabase();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Depends on instance, so this works only after onCreate. Returns false when there is no
     * active network or it is not connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
