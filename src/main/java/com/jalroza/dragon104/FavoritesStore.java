/*
 * Keeps favourite stream urls as one string set under a single key of the private Favorites
 * preferences. Each change reads the set, copies it, edits the copy and writes it back. Adding a
 * url twice or removing one that is absent leaves the set unchanged.
 */
package com.jalroza.dragon104;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Favourite channels kept by stream url in SharedPreferences.
 */
public class FavoritesStore {

    private static final String KEY = "urls";
    private final SharedPreferences preferences;

    public FavoritesStore(Context context) {
        preferences = context.getSharedPreferences("Favorites", Context.MODE_PRIVATE);
    }

    public boolean isFavorite(String url) {
        return preferences.getStringSet(KEY, new HashSet<String>()).contains(url);
    }

    public void addFavorite(String url) {
        // The set that getStringSet returns must not be changed in place, so it is copied before
        // editing.
        Set<String> urls = new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));
        urls.add(url);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().putStringSet(KEY, urls).apply();
    }

    public void removeFavorite(String url) {
        Set<String> urls = new HashSet<>(preferences.getStringSet(KEY, new HashSet<String>()));
        urls.remove(url);
        preferences.edit().putStringSet(KEY, urls).apply();
    }
}
