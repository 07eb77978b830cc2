/*
 * Wraps one SharedPreferences file chosen at construction and offers typed getters plus a
 * chainable PrefsEditor. Each call to edit returns a new editor. Values put on it reach the file
 * only after that editor's apply or commit.
 */
package com.wellera.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by name; a null name opens the app's default file (the one PreferenceManager uses).
 */
public class PrefsHelper {

    private final SharedPreferences prefs;

    public PrefsHelper(Context context, String name, int mode) {
        // With a null name the file is the package name plus "_preferences", e.g. package
        // com.example opens com.example_preferences.
        prefs = context.getSharedPreferences(name == null ? context.getPackageName() + "_preferences" : name, mode);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * Each call wraps a fresh Editor, so puts made on one PrefsEditor are lost unless that same
     * instance is applied or committed.
     */
    public PrefsEditor edit() {
        return new PrefsEditor(prefs.edit());
    }

    public static class PrefsEditor {

        private final SharedPreferences.Editor editor;

        /**
         * The constructor is package-private, so callers get editors only through edit().
         */
        PrefsEditor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public PrefsEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public PrefsEditor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public PrefsEditor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        public PrefsEditor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        public void apply() {
            // apply updates memory at once and writes to disk in the background with no result.
            editor.apply();
        }

        public boolean commit() {
            // commit writes synchronously on the calling thread and returns whether the write
            // succeeded.
            return editor.commit();
        }
    }
}
