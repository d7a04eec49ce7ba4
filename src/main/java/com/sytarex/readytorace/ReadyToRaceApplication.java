/*
 * Runs once per process before any activity, service or receiver. onCreate opens the writable
 * database into the static db that other classes and tests read. It then builds the
 * AndroidComponent, whose provider returns the default SharedPreferences each time it is asked.
 */
package com.sytarex.readytorace;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.sytarex.readytorace.model.DbHelper;

import javax.inject.Provider;

/**
 * Opens the database that the app's classes share and builds the component that injects the
 * default SharedPreferences.
 */
public class ReadyToRaceApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    public static SQLiteDatabase db;

    private AndroidComponent androidComponent;

    /**
     * The address of a file on the data server. The system property "readytorace.server" points
     * the app at another server than the default one.
     */
    public static String dataUrl(String file) {
        // A server root set in the property is followed by a slash and the file name, so
        // "schedule.json" becomes the root, a slash, then schedule.json.
        return System.getProperty("readytorace.server", "https://data.example") + "/" + file;
    }

    @Override public void onCreate() {
        super.onCreate();
        db = new DbHelper(this).getWritableDatabase();
        androidComponent = new AndroidComponent(new Provider<SharedPreferences>() {
            @Override public SharedPreferences get() {
                return PreferenceManager.getDefaultSharedPreferences(ReadyToRaceApplication.this);
            }
        });
    }

    public AndroidComponent getAndroidComponent() {
        return androidComponent;
    }
}
