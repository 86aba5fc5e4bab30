/*
 * Persists the page's notification on/off choice in the private SharedPreferences file
 * "AttendancePrefs", accessed through one shared instance.
 */
package org.dallarel.inumprojecttwo.common;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageManager {

    private SharedPreferences preferences = null;
    private SharedPreferences.Editor editor = null;

    private static StorageManager instance;

    public StorageManager(Context context) {
        this.preferences = context.getSharedPreferences("AttendancePrefs", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    /**
     * The method is synchronized so that simultaneous first calls from bridge threads build only
     * one instance. Later calls ignore their context.
     */
    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context);
        }
        return instance;
    }

    /**
     * apply writes to disk asynchronously, but getNotiYn sees the new value at once because
     * SharedPreferences updates its in-memory copy first.
     */
    public void setStorageData(String type, String data){
        this.editor.putString("noti_yn", data);
        this.editor.apply();
    }

    public String getNotiYn(){
        // Returns "Y" when nothing has been saved yet.
        return this.preferences.getString("noti_yn", "Y");
    }
}
