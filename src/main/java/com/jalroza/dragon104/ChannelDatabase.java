/*
 * Owns the SQLite file channels.db with four tables and reads them into Category and Channel
 * objects. All three channel queries share one column list and go through queryChannels, which
 * maps columns by position, and each returns rows ordered by id. Favourites are kept as channel
 * ids in their own table and are joined back to channels when listed. Settings are only read here,
 * one value per key.
 */
package com.jalroza.dragon104;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel database: categories, channels, favourite channel ids and key/value settings.
 */
public class ChannelDatabase extends SQLiteOpenHelper {

    /**
     * The column order id, name, url, logo_url must match the indexes queryChannels reads. Callers
     * append WHERE, JOIN and ORDER BY clauses that use the alias c.
     */
    private static final String CHANNEL_COLUMNS = "SELECT c.id, c.name, c.url, c.logo_url FROM channels c";

    public ChannelDatabase(Context context) {
        // The name channels.db and schema version 1 go to SQLiteOpenHelper, which calls onCreate
        // the first time the file is opened.
        super(context, "channels.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE channels (id INTEGER PRIMARY KEY, name TEXT NOT NULL, url TEXT NOT NULL,"
                + " logo_url TEXT, category_id INTEGER REFERENCES categories(id))");
        // UNIQUE makes a second insert of the same channel id fail.
        db.execSQL("CREATE TABLE favorites (channel_id INTEGER NOT NULL UNIQUE)");
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();
        // Categories come back in id order whatever order they were inserted in.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name FROM categories ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                Category category = new Category();
                category.id = cursor.getInt(0);
                category.name = cursor.getString(1);
                categories.add(category);
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    public List<Channel> getAllChannels() {
        return queryChannels(CHANNEL_COLUMNS + " ORDER BY c.id");
    }

    public List<Channel> getChannelsByCategory(int categoryId) {
        // The id is bound as a string argument. A category with no channels, or one that does not
        // exist, gives an empty list.
        return queryChannels(CHANNEL_COLUMNS + " WHERE c.category_id = ? ORDER BY c.id", String.valueOf(categoryId));
    }

    public List<Channel> getFavoriteChannels() {
        // This is an inner join, so a favourite id with no matching channel row is left out.
        return queryChannels(CHANNEL_COLUMNS + " JOIN favorites f ON f.channel_id = c.id ORDER BY c.id");
    }

    public boolean isFavorite(int channelId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM favorites WHERE channel_id = ?",
                new String[]{String.valueOf(channelId)});
        try {
            // moveToFirst is true only when some favourites row matches.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public long addFavorite(int channelId) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        // Returns the new row id, or -1 when the insert fails, for example when the id is already
        // in favorites.
        return getWritableDatabase().insert("favorites", null, values);
    }

    public void removeFavorite(int channelId) {
        // Removing an id that is not a favourite changes nothing.
        getWritableDatabase().delete("favorites", "channel_id = ?", new String[]{String.valueOf(channelId)});
    }

    public String getSetting(String key) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM settings WHERE key = ?", new String[]{key});
        try {
            // Returns null when the key is absent.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private List<Channel> queryChannels(String sql, String... args) {
        List<Channel> channels = new ArrayList<>();
        // With no args the varargs array is empty and nothing is bound.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Channel channel = new Channel();
                channel.id = cursor.getInt(0);
                channel.name = cursor.getString(1);
                channel.url = cursor.getString(2);
                channel.logoUrl = cursor.getString(3);
                channels.add(channel);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return channels;
    }
}
