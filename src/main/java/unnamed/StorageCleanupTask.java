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
import kotlinx.coroutines.CoroutineScope;

// cleanup tasks
public final class StorageCleanupTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Mode 1 cleans orphan .part files and mode 0 cleans unused cache files. The mode is fixed by
     * which constructor is called.
     */
    public final byte mode;
    public final StorageManager storage;
    public final Set activePaths;

    /**
     * The argument order picks the mode: storage first gives mode 1.
     */
    public StorageCleanupTask(StorageManager storage, Set activePaths, Continuation continuation) {
        super(2, continuation);
        this.mode = 1;
        this.storage = storage;
        this.activePaths = activePaths;
    }

    /**
     * activePaths first gives mode 0.
     */
    public StorageCleanupTask(Set activePaths, StorageManager storage, Continuation continuation) {

        super(2, continuation);
        this.mode = 0;
        this.activePaths = activePaths;
        this.storage = storage;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Continuation continuation = (Continuation) obj2;
        Unit unit = Unit.INSTANCE;

        switch (mode) {
            case 1:
                return ((StorageCleanupTask) create((CoroutineScope) obj, continuation)).invokeSuspend(unit);
            default:
                return ((StorageCleanupTask) create((CoroutineScope) obj, continuation)).invokeSuspend(unit);
        }
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (mode) {
            case 1:
                return new StorageCleanupTask(storage, activePaths, continuation);
            default:
                return new StorageCleanupTask(activePaths, storage, continuation);
        }
    }



    @Override
    public final Object invokeSuspend(Object obj) {
        Object result;

        switch (mode) {
            case 1: {
                int j = 0;

                ResultKt.throwOnFailure(obj);


                Set set = StorageManager.NAMES;

                StorageManager storageManager=(StorageManager) storage;
                File dir = storageManager.directory;
                File file = dir;

                try {
                    // A missing or unreadable directory yields null, and the count stays 0.
                    File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        for (File file2 : listFiles) {
                            if (file2.isFile()) {
                                String name = file2.getName();
                                name.getClass();

                                if (name.endsWith(".part")) {
                                    // In this mode activePaths holds bare file names, which are
                                    // compared with each .part name.
                                    if (activePaths.contains(file2.getName())) {
                                        String name2 = file2.getName();
                                        name2.getClass();
                                        Log.d("StorageManager", "Skipped active .part during cleanup: " + name2);
                                    } else {
                                        // The size is read before deleting because a deleted file
                                        // reports length 0. Failed deletes are neither counted nor
                                        // logged.
                                        long length = file2.length();
                                        if (file2.delete()) {
                                            j++;

                                            String name2 = file2.getName();
                                            name2.getClass();
                                            // The size is truncated to whole KB, so 1500 bytes
                                            // logs as 1KB.
                                            Log.d("StorageManager", "Cleaned orphan .part: " + name2 + " (" + (length / 1024) + "KB)");

                                        }
                                    }
                                }

                            }
                        }

                    }


                } catch (Exception e) {
                    // Any exception ends the scan early, and the count reached so far is still
                    // returned.
                    Log.e("StorageManager", "cleanupOrphanPartFiles failed", e);
                }
                result = Integer.valueOf(j);


                break;
            }

            default: {
                ResultKt.throwOnFailure(obj);
                int i = 0;
                long j = 0L;

                // Here activePaths holds keys. Each key is mapped to its primary and secondary
                // file names, and only those names are compared.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(activePaths, 10));
                Iterator it = activePaths.iterator();
                while (it.hasNext()) {
                    arrayList.add(storage.getCachedFile((String) it.next()).getName());
                }
                Set primaryNames = CollectionsKt.toSet(arrayList);
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(activePaths, 10));
                Iterator it2 = activePaths.iterator();
                while (it2.hasNext()) {
                    arrayList2.add(storage.getSentinelFile((String) it2.next()).getName());
                }
                Set secondaryNames = CollectionsKt.toSet(arrayList2);


                File file = storage.directory;

                File[] listFiles2 = file.listFiles();
                // A null listing is treated as an empty directory, giving 0 files and 0 bytes.
                Iterator it3 = (listFiles2 != null ? ArraysKt.asList(listFiles2) : EmptyList.INSTANCE).iterator();
                while (it3.hasNext()) {
                    File file3 = (File) it3.next();
                    // Non-files, protected files and files named as a primary or secondary file
                    // are kept. Everything else is deleted, and with no catch here, exceptions
                    // propagate.
                    if (file3.isFile() && !storage.isProtected(file3) && !primaryNames.contains(file3.getName()) && !secondaryNames.contains(file3.getName())) {
                        long length2 = file3.length();
                        if (file3.delete()) {
                            i++;
                            j += length2;

                            String name3 = file3.getName();
                            name3.getClass();
                            // Locale.ROOT keeps the extension check independent of the device
                            // language.
                            Locale locale = Locale.ROOT;
                            int isVideo = 0;
                            boolean isImage = false;
                            String lowerCase = name3.toLowerCase(locale);

                            lowerCase.getClass();
                            if (!lowerCase.endsWith(".mp4") && !lowerCase.endsWith(".webm") && !lowerCase.endsWith(".mkv") && !lowerCase.endsWith(".mov") && !lowerCase.endsWith(".avi")) {
                                isVideo = 0;
                            } else {
                                isVideo = 1;
                            }
                            if (lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg") || lowerCase.endsWith(".png") || lowerCase.endsWith(".webp")) {
                                isImage = true;
                            }
                            // The sentinel check comes first, so a sentinel with a video extension
                            // is still logged as a sentinel. The category affects only the log
                            // line.
                            if (StorageManager.isSentinel(file3)) {
                                Log.d("StorageManager", "\ud83d\uddd1\ufe0f Sentinel deleted: " + file3.getName());
                            } else if (isVideo != 0) {
                                Log.d("StorageManager", "\ud83d\uddd1\ufe0f Video deleted: " + file3.getName());
                            } else if (isImage) {
                                Log.d("StorageManager", "\ud83d\uddd1\ufe0f Image deleted: " + file3.getName());
                            } else {
                                Log.d("StorageManager", "\ud83d\uddd1\ufe0f Media deleted: " + file3.getName());
                            }
                        }
                    }
                }
                return new CleanupResult(i, j, "Removed unused cache files");
            }
        }
        return result;
    }
}
