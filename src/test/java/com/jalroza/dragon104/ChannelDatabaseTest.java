/*
 * Checks ChannelDatabase queries against the seeded rows, its favourites and settings, and checks
 * that FavoritesStore keeps urls across instances. Each test reseeds first and reads through
 * MyApplication.database, the same instance seedChannels writes into.
 */
package com.jalroza.dragon104;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jalroza.dragon104.TestSupport.seedChannels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelDatabaseTest {

    private ChannelDatabase db;

    @Before
    public void seed() {
        seedChannels();
        db = MyApplication.database;
    }

    @Test
    public void queriesListInIdOrder() {
        assertEquals("News", db.getCategories().get(0).name);
        // The categories were seeded as 2 then 1 but still come back as 1, 2.
        assertEquals(Arrays.asList(1, 2), categoryIds(db.getCategories()));
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(db.getAllChannels()));
        // Category 1 holds channels 1, 2, 3. Category 9 has none and gives an empty list.
        assertEquals(Arrays.asList(1, 2, 3), ids(db.getChannelsByCategory(1)));
        assertEquals(TestSupport.SPORT_1, db.getChannelsByCategory(2).get(0).getStreamUrl());
        assertTrue(db.getChannelsByCategory(9).isEmpty());
        // Favourites added as 4 then 2 come back as 2, 4 because of ORDER BY c.id.
        db.addFavorite(4);
        db.addFavorite(2);
        assertEquals(Arrays.asList(2, 4), ids(db.getFavoriteChannels()));
    }

    @Test
    public void favouritesAndSettings() {
        assertFalse(db.isFavorite(2));
        // insert returns the new row id, which is 1 and then 2 in the freshly seeded favorites
        // table.
        assertEquals(1, db.addFavorite(2));
        assertEquals(2, db.addFavorite(3));
        assertTrue(db.isFavorite(2));
        db.removeFavorite(2);
        assertFalse(db.isFavorite(2));
        assertTrue(db.isFavorite(3));
        assertNull(db.getSetting("ar"));
        // Settings are written by raw SQL here because ChannelDatabase only reads them.
        db.getWritableDatabase().execSQL("INSERT INTO settings (key, value) VALUES ('ar', '4:3')");
        assertEquals("4:3", db.getSetting("ar"));
    }

    @Test
    public void favoritesStoreKeepsUrlsAcrossInstances() {
        // Each instance opens the same Favorites preferences, so the two adds accumulate and a
        // removal through one instance is seen by later ones.
        new FavoritesStore(RuntimeEnvironment.getApplication()).addFavorite(TestSupport.NEWS_1);
        new FavoritesStore(RuntimeEnvironment.getApplication()).addFavorite(TestSupport.NEWS_2);
        FavoritesStore store = new FavoritesStore(RuntimeEnvironment.getApplication());
        assertTrue(store.isFavorite(TestSupport.NEWS_1));
        store.removeFavorite(TestSupport.NEWS_1);
        assertFalse(new FavoritesStore(RuntimeEnvironment.getApplication()).isFavorite(TestSupport.NEWS_1));
        assertTrue(new FavoritesStore(RuntimeEnvironment.getApplication()).isFavorite(TestSupport.NEWS_2));
    }

    /**
     * Maps results to ids so that order and membership compare as plain lists.
     */
    private static List<Integer> ids(List<Channel> channels) {
        List<Integer> ids = new ArrayList<>();
        for (Channel channel : channels)
            ids.add(channel.id);
        return ids;
    }

    private static List<Integer> categoryIds(List<Category> categories) {
        List<Integer> ids = new ArrayList<>();
        for (Category category : categories)
            ids.add(category.id);
        return ids;
    }
}
