/*
 * A suspend lambda that runs one of two storage cleanups, with the mode fixed by constructor
 * argument order: storage first gives mode 1, the path set first gives mode 0. Mode 1 deletes
 * .part files whose names are not in the active set and returns the number deleted. Mode 0 keeps
 * files that are protected or whose names match an active key's cached or sentinel file, deletes
 * all other files, and returns a CleanupResult. invoke and create copy the fields into a fresh
 * instance before invokeSuspend runs.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// cleanup tasks
public final class StorageCleanupTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Mode 1 means orphan .part cleanup and mode 0 means full cache cleanup; the constructor that
     * was called decides which.
     */
    public final byte mode;
    public final StorageManager storage;
    public final Set<String> activePaths;

    public StorageCleanupTask(StorageManager storage, Set<String> activePaths, Continuation continuation) {
        // Arity 2 matches Function2; the continuation receives the outcome of the cleanup.
        super(2, continuation);
        this.mode = 1;
        this.storage = storage;
        this.activePaths = activePaths;
    }

    public StorageCleanupTask(Set<String> activePaths, StorageManager storage, Continuation continuation) {

        super(2, continuation);
        this.mode = 0;
        this.activePaths = activePaths;
        this.storage = storage;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        Continuation continuation = (Continuation) completion;
        Unit unit = Unit.INSTANCE;

        switch (mode) {
            case 1:
                // Both branches run a fresh copy from create, resumed with Unit, rather than this
                // instance.
                return ((StorageCleanupTask) create(scope, continuation)).invokeSuspend(unit);
            default:
                return ((StorageCleanupTask) create(scope, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (mode) {
            case 1:
                return new StorageCleanupTask(storage, activePaths, continuation);
            default:
                return new StorageCleanupTask(activePaths, storage, continuation);
        }
    }



    @Override
    public final Object invokeSuspend(Object value) {
        Object result;

        switch (mode) {
            case 1: {
                int deleted = 0;

                // If the coroutine was resumed with a failure, this rethrows it before any file is
                // touched.
                ResultKt.throwOnFailure(value);


                // Any exception while listing or deleting is logged, and the count reached so far
                // is still returned.
                try {
                    File[] files = storage.directory.listFiles();
                    // listFiles returns null for a missing or unreadable directory, and the result
                    // is then 0.
                    if (files != null) {
                        for (File file : files) {
                            if (file.isFile()) {
                                String name = file.getName();

                                if (name.endsWith(".part")) {
                                    // In this mode the set holds bare file names, whereas mode 0
                                    // treats its entries as keys passed to getCachedFile and
                                    // getSentinelFile.
                                    if (activePaths.contains(name)) {
                                        Log.d("StorageManager", "Skipped active .part during cleanup: " + name);
                                    } else {
                                        // The length is read before deleting, because a deleted
                                        // file reports a length of 0.
                                        long length = file.length();
                                        if (file.delete()) {
                                            deleted++;

                                            // The size is logged in whole KB by integer division,
                                            // so a 1500-byte file shows as 1KB.
                                            Log.d("StorageManager", "Cleaned orphan .part: " + name + " (" + (length / 1024) + "KB)");

                                        }
                                    }
                                }

                            }
                        }

                    }


                } catch (Exception e) {
                    Log.e("StorageManager", "cleanupOrphanPartFiles failed", e);
                }
                result = Integer.valueOf(deleted);


                break;
            }

            default: {
                ResultKt.throwOnFailure(value);
                int deletedCount = 0;
                long freedBytes = 0L;

                // Each active key is mapped to the name of its cached file, and a file with any of
                // these names is kept.
                ArrayList<String> cachedNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(activePaths, 10));
                Iterator<String> keys = activePaths.iterator();
                while (keys.hasNext()) {
                    cachedNames.add(storage.getCachedFile(keys.next()).getName());
                }
                // Converting to sets removes duplicate names and gives fast lookups during the
                // directory scan.
                Set<String> primaryNames = CollectionsKt.toSet(cachedNames);
                ArrayList<String> sentinelNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(activePaths, 10));
                Iterator<String> sentinelKeys = activePaths.iterator();
                while (sentinelKeys.hasNext()) {
                    sentinelNames.add(storage.getSentinelFile(sentinelKeys.next()).getName());
                }
                Set<String> secondaryNames = CollectionsKt.toSet(sentinelNames);


                File[] files = storage.directory.listFiles();
                // A null listing becomes an empty list, giving a result of 0 files and 0 bytes;
                // unlike mode 1, exceptions here are not caught.
                Iterator fileIterator = (files != null ? ArraysKt.asList(files) : EmptyList.INSTANCE).iterator();
                while (fileIterator.hasNext()) {
                    File file = (File) fileIterator.next();
                    // A file is deleted only if it is a regular file, is not protected by storage,
                    // and matches neither name set.
                    if (file.isFile() && !storage.isProtected(file) && !primaryNames.contains(file.getName()) && !secondaryNames.contains(file.getName())) {
                        long length = file.length();
                        if (file.delete()) {
                            deletedCount++;
                            // freedBytes adds up the lengths, taken before deletion, of
                            // successfully deleted files only.
                            freedBytes += length;

                            boolean isVideo;
                            boolean isImage = false;
                            String lowerName = file.getName().toLowerCase(Locale.ROOT);

                            // The extension checks use the lowercased name, so CLIP.MP4 counts as
                            // video; these flags only choose the log label.
                            if (!lowerName.endsWith(".mp4") && !lowerName.endsWith(".webm") && !lowerName.endsWith(".mkv") && !lowerName.endsWith(".mov") && !lowerName.endsWith(".avi")) {
                                isVideo = false;
                            } else {
                                isVideo = true;
                            }
                            if (lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") || lowerName.endsWith(".png") || lowerName.endsWith(".webp")) {
                                isImage = true;
                            }
                            // The sentinel check takes priority over extensions, and a file
                            // matching no extension list is logged as media.
                            if (StorageManager.isSentinel(file)) {
                                Log.d("StorageManager", "\ud83d\uddd1\ufe0f Sentinel deleted: " + file.getName());
                            } else if (isVideo) {
                                Log.d("StorageManager", "\ud83d\uddd1\ufe0f Video deleted: " + file.getName());
                            } else if (isImage) {
                                Log.d("StorageManager", "\ud83d\uddd1\ufe0f Image deleted: " + file.getName());
                            } else {
                                Log.d("StorageManager", "\ud83d\uddd1\ufe0f Media deleted: " + file.getName());
                            }
                        }
                    }
                }
                // This returns directly instead of through result, carrying the count, the bytes
                // freed and a fixed message.
                return new CleanupResult(deletedCount, freedBytes, "Removed unused cache files");
            }
        }
        return result;
    }
}
