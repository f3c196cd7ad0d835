/*
 * Buffers name-value settings in a static map and writes them to the RfidPrefsFile shared
 * preferences when saveToPreferences runs. getValue reads the preferences, not the buffer, so a
 * value from setValue becomes visible only after a save. The buffer is shared across instances and
 * keeps its entries after a save until clear is called.
 */
package com.zebra.rfid.rfidmanager.RfidCsp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Caches settings set by the handler classes until they are
 * committed to the shared preferences.
 */

public class SettingsStore {
    public static Boolean debugEnabled = true;
    /**
     * Static, so it is shared beyond the singleton; putting the same name twice keeps the last
     * value.
     */
    private static HashMap<String, String> pendingSettings  = new HashMap<String, String>();
    Context context = null;
    SettingsStore(Context context) {
        this.context = context;
    }

    static private SettingsStore instance = null;

    static SettingsStore getInstance(Context context) {

        if (instance == null) {
            instance = new SettingsStore(context);
        }
        // Queries read the preferences through the caller's context, as before.
        instance.context = context;
        return instance;
    }


    private void clearCache() {
        pendingSettings.clear();
    }

    private void storePending(String name, String value) {
        pendingSettings.put(name, value);
        if (debugEnabled)
            Log.d("RfidCspService", "storing name and value = " + name + " " + value  + "size" + pendingSettings.size());
    }

    /**
     * Returns 0 in every case; the value only enters the buffer.
     */
    int setValue(String name, String value) {
        storePending(name, value);
        return 0;
    }


    public String getValue(String name) {
        SharedPreferences settings = context.getSharedPreferences("RfidPrefsFile", Context.MODE_PRIVATE);
        // A name absent from the preferences yields the string "error".
        String value = settings.getString(name,"error");
        if (debugEnabled)
            Log.d("RfidCspService", " query name and value = " + name + " " + value + "size " + settings.getAll().size());
        return value;
    }

    public void clear() {
        clearCache();
    }

    /**
     * Writes through the context passed here, not the stored one.
     */
    public void saveToPreferences(Context context) {

        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("RfidPrefsFile", Context.MODE_PRIVATE);
        editor = settings.edit();


        Set<Map.Entry<String, String>> set = pendingSettings.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> mentry = iterator.next();
            String name = mentry.getKey();
            String value = mentry.getValue();
            if (debugEnabled)
                Log.d("RfidCspService", "storing name and value = " + name + " " + value);
            editor.putString(name, value);
        }
        // commit writes synchronously. The buffer is left intact, so a later save writes the same
        // entries again unless clear runs first.
        editor.commit();
    }
}
