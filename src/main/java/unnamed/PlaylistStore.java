package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * Local playlist persistence and cache mapping.
 */
public final class PlaylistStore {
    private static final String TAG = "PlaylistPersistenceManager";

    public static final String KEY_SAVED_ITEM_INDEX = "savedItemIndex";
    public static final String KEY_SAVED_PLAYLIST_JSON = "savedPlaylistJson";
    public static final String LOCAL_PLAYLIST_FILE = "local_playlist.json";
    public static final String MANIFEST_BACKUP_FILE = "manifest_backup.json";

    public static final Companion Companion = new Companion(null);

    private final SharedPreferences prefs;
    private final JsonCodec gson;
    private final StorageManager storageManager;
    private final String baseUrl;

    public PlaylistStore(
            SharedPreferences prefs,
            JsonCodec gson,
            StorageManager storageManager,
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
    public void savePlaylist(Playlist playlist) {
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
    public void saveState(int itemIndex, Playlist playlist) {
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
     * The item index saved with this playlist (see saveState), so a restart resumes there; 0 when
     * the saved state is missing, unreadable or belongs to another playlist.
     */
    public int savedIndexFor(Playlist playlist) {
        String json = prefs.getString(KEY_SAVED_PLAYLIST_JSON, null);
        if (json == null) {
            return 0;
        }
        try {
            Playlist saved = gson.fromJson(json, Playlist.class);
            return saved != null && saved.isSameAs(playlist) ? prefs.getInt(KEY_SAVED_ITEM_INDEX, 0) : 0;
        } catch (Exception e) {
            Log.w(TAG, "Failed to read saved playback state", e);
            return 0;
        }
    }

    /**
     * Keeps source order. "app" items pass through uncached. Other items are kept only when a
     * non-empty cache file exists, so the result can be empty.
     */
    public Playlist buildLocalPlaylist(Playlist sourcePlaylist) {
        Log.d(TAG, "🔍 Building local playlist from cache. Source has " + sourcePlaylist.getItems().size() + " items");
        List<PlaylistItem> localItems = new ArrayList<>();
        Iterator<PlaylistItem> iterator = sourcePlaylist.getItems().iterator();
        while (iterator.hasNext()) {
            PlaylistItem item = iterator.next();
            PlaylistItem localItem = null;
            if (StringsKt.equals(item.getType(), "app", false)) {
                Log.d(TAG, "✅ App item pass-through: " + item.getUrl());
                localItem = item;
                // A relative page URL is served from the API host, like the media files below.
                if (!StringsKt.startsWith(item.getUrl(), "http", false)) {
                    localItem = PlaylistItem.copyWith(item, baseUrl + item.getUrl(), null, null, 2304);
                }
            } else {
                String targetUrl = (StringsKt.startsWith(item.getUrl(), "http", false) || StringsKt.startsWith(item.getUrl(), "file://", false))
                        ? item.getUrl()
                        : baseUrl + item.getUrl();
                File cacheFile = storageManager.getCachedFile(targetUrl);

                Log.d(TAG, "🔍 Checking item: " + item.getUrl() + " -> " + targetUrl);
                Log.d(TAG, "🔍 Cache file: " + cacheFile.getAbsolutePath() + " (exists: " + cacheFile.exists() + ", size: " + (cacheFile.exists() ? cacheFile.length() : 0) + ")");

                // A zero-length file counts as not cached.
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    Log.d(TAG, "✅ Found cached file for: " + targetUrl);
                    // Points the item at the local file and passes the resolved remote URL
                    // alongside it.
                    localItem = PlaylistItem.copyWith(item, "file://" + cacheFile.getAbsolutePath(), null, targetUrl, 2045);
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

    /**
     * Keeps a playlist that has just been swapped in: the manifest becomes the saved playlist
     * ("localPlaylist"), and the cache-resolved copy is written to a file in the app's files
     * directory.
     */
    public void persistPlaylistToDisk(Context context, Playlist manifest, Playlist localPlaylist) {
        savePlaylist(manifest);
        writeJsonFile(new File(context.getFilesDir(), LOCAL_PLAYLIST_FILE), localPlaylist);
    }

    /**
     * Writes the manifest as a backup file beside the local playlist, so the last one received
     * survives a cleared preference store.
     */
    public void persistManifestBackupToDisk(Context context, Playlist manifest) {
        writeJsonFile(new File(context.getFilesDir(), MANIFEST_BACKUP_FILE), manifest);
    }

    /**
     * Writes to a temporary file first and renames it, so a reader never sees half a file. Errors
     * are logged, never thrown.
     */
    private void writeJsonFile(File target, Playlist playlist) {
        File temp = new File(target.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(gson.toJson(playlist).getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "Failed to write " + target.getName(), e);
            temp.delete();
            return;
        }
        if (!temp.renameTo(target)) {
            target.delete();
            if (!temp.renameTo(target)) {
                Log.w(TAG, "Failed to replace " + target.getName());
                temp.delete();
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }

}
