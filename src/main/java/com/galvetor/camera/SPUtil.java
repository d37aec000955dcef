/*
 * Wraps the app-private SharedPreferences file "SPUtilCamera" with typed reads and writes. Each
 * write calls commit, which stores the change synchronously before returning. Separate instances
 * built from the same context read and write the same file.
 */
package com.galvetor.camera;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private SharedPreferences preferences;
    /**
     * One editor is kept for the instance and reused by every put, remove and clear, each
     * committed right after its change.
     */
    private SharedPreferences.Editor editor;

    public SPUtil(Context context) {
        // MODE_PRIVATE restricts the file to this app.
        preferences = context.getSharedPreferences("SPUtilCamera", context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void putString(String name, String value) {
        editor.putString(name, value);
        editor.commit();
    }

    public void putBoolean(String name, boolean value) {
        editor.putBoolean(name, value);
        editor.commit();
    }


    public void putFloat(String name, float value) {
        editor.putFloat(name, value);
        editor.commit();
    }

    public void putInt(String name, int value) {
        editor.putInt(name, value);
        editor.commit();
    }

    public void putLong(String name, long value) {
        editor.putLong(name, value);
        editor.commit();
    }

    public void clear() {
        // Committing a clear empties the whole file, including keys written by putPhotoState.
        editor.clear();
        editor.commit();
    }

    public void remove(String name) {
        editor.remove(name);
        editor.commit();
    }

    /**
     * Reads return def when the key is absent; a key stored under another type throws
     * ClassCastException.
     */
    public String getString(String name, String def) {
        return preferences.getString(name, def);
    }

    public boolean getBoolean(String name, boolean def) {
        return preferences.getBoolean(name, def);
    }

    public float getFloat(String name, float def) {
        return preferences.getFloat(name, def);
    }

    public int getInt(String name, int def) {
        return preferences.getInt(name, def);
    }

    public long getLong(String name, long def) {
        return preferences.getLong(name, def);
    }

    public boolean contains(String name){
        return preferences.contains(name);
    }

    /**
     * Uses a fresh editor rather than the shared one, committing only this key; getPhotoState
     * returns an empty string for an unknown key.
     */
    public void putPhotoState(String key,String value) {
        SharedPreferences.Editor sp = preferences.edit();
        sp.putString(key, value).commit();
    }

    public String getPhotoState(String key) {
        return preferences.getString(key, "");
    }

}
