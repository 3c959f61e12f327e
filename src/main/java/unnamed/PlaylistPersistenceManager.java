package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Local playlist persistence and cache mapping.
 */
public final class PlaylistPersistenceManager {
    private static final String TAG = "PlaylistPersistenceManager";

    public static final String KEY_SAVED_ITEM_INDEX = "savedItemIndex";
    public static final String KEY_SAVED_PLAYLIST_JSON = "savedPlaylistJson";

    public static final Companion Companion = new Companion(null);

    private final SharedPreferences prefs;
    private final JsonCodec gson;
    private final CacheStorageManager storageManager;
    private final String baseUrl;

    public PlaylistPersistenceManager(
            SharedPreferences prefs,
            JsonCodec gson,
            CacheStorageManager storageManager,
            String baseUrl
    ) {
        this.prefs = prefs;
        this.gson = gson;
        this.storageManager = storageManager;
        this.baseUrl = baseUrl;
    }

    /**
     * Stored under "localPlaylist", apart from the saved playback state keys. apply() writes
     * asynchronously, so a read right after still sees the new value in memory.
     */
    public void saveLocalPlaylist(Playlist playlist) {
        String json = gson.toJson(playlist);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("localPlaylist", json);
        editor.apply();
    }

    /**
     * Returns null both when nothing has been saved and when the stored JSON fails to parse. Parse
     * errors are logged and never thrown.
     */
    public Playlist loadLocalPlaylist() {
        String json = prefs.getString("localPlaylist", null);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, Playlist.class);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing local playlist", e);
            return null;
        }
    }

    /**
     * A null playlist is ignored and leaves any earlier saved state in place. The index is stored
     * as given, with no range check against the playlist.
     */
    public void savePlaybackState(int itemIndex, Playlist playlist) {
        if (playlist == null) {
            return;
        }
        try {
            String playlistJson = gson.toJson(playlist);
            // Index and playlist go through one editor, so both keys are committed together.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(KEY_SAVED_ITEM_INDEX, itemIndex);
            editor.putString(KEY_SAVED_PLAYLIST_JSON, playlistJson);
            editor.apply();
        } catch (Exception e) {
            Log.w(TAG, "Failed to save playback state", e);
        }
    }

    public void clearSavedState() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_SAVED_ITEM_INDEX);
        editor.remove(KEY_SAVED_PLAYLIST_JSON);
        editor.apply();
    }

    /**
     * Keeps source order. "app" items pass through unchanged. Other items are kept only when a
     * non-empty cache file exists, so the result can be empty.
     */
    public static Playlist buildLocalPlaylist(PlaylistPersistenceManager manager, Playlist sourcePlaylist) {
        Log.d(TAG, "🔍 Building local playlist from cache. Source has " + sourcePlaylist.getItems().size() + " items");
        List<PlaylistItem> localItems = new ArrayList<>();
        Iterator iterator = sourcePlaylist.getItems().iterator();
        while (iterator.hasNext()) {
            PlaylistItem item = (PlaylistItem) iterator.next();
            PlaylistItem localItem = null;
            if (StringExt.equalsText(item.getType(), "app")) {
                Log.d(TAG, "✅ App item pass-through: " + item.getUrl());
                localItem = item;
            } else {
                String targetUrl = (StringExt.startsWith(item.getUrl(), "http", false) || StringExt.startsWith(item.getUrl(), "file://", false))
                        ? item.getUrl()
                        : manager.baseUrl + item.getUrl();
                File cacheFile = manager.storageManager.getCacheFile(targetUrl);

                Log.d(TAG, "🔍 Checking item: " + item.getUrl() + " -> " + targetUrl);
                Log.d(TAG, "🔍 Cache file: " + cacheFile.getAbsolutePath() + " (exists: " + cacheFile.exists() + ", size: " + (cacheFile.exists() ? cacheFile.length() : 0) + ")");

                // A zero-length file counts as not cached.
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    Log.d(TAG, "✅ Found cached file for: " + targetUrl);
                    // Points the item at the local file and passes the resolved remote URL
                    // alongside it.
                    localItem = PlaylistItem.copyWith(item, TextConcat.concat("file://", cacheFile.getAbsolutePath()), null, targetUrl, 2045);
                } else {
                    Log.w(TAG, "❌ No cached file for: " + targetUrl);
                }
            }
            // Items without a usable cached file are left out
            if (localItem != null) {
                localItems.add(localItem);
            }
        }
        Log.d(TAG, "Built local playlist with " + localItems.size() + " cached items");
        return Playlist.copyWith(sourcePlaylist, localItems, null, null, 126);
    }

    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }

}
