/*
 * Runs one of four storage jobs as a coroutine body, chosen by the mode byte: 0 deletes orphaned
 * sentinel files, 1 empties the storage directory and removes the protected list, 2 collects a
 * CacheUsage snapshot, and any other value returns the directory size. invoke builds a fresh
 * instance with the same mode through create and runs invokeSuspend on it; the body never
 * suspends, so each branch computes its result in one pass.
 */
package unnamed;

import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StorageTask extends SuspendLambda implements Function2<Object, Object, Object> {

   /**
    * Read by invoke, create and invokeSuspend alike; create must carry it over or the copy would
    * run a different job.
    */
   public final byte mode;

   public final StorageManager storage;

   public StorageTask(final StorageManager storage, final Continuation continuation, final byte mode) {
      super(2, continuation);
      this.mode = mode;
      this.storage = storage;
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      Unit unit = Unit.INSTANCE;
      Continuation continuation = (Continuation) completion;
      // Every mode takes the same path; the switch only repeats it.
      return switch (mode) {
         case 0 -> ((StorageTask) this.create(scope, continuation)).invokeSuspend(unit);
         case 1 -> ((StorageTask) this.create(scope, continuation)).invokeSuspend(unit);
         case 2 -> ((StorageTask) this.create(scope, continuation)).invokeSuspend(unit);
         default -> ((StorageTask) this.create(scope, continuation)).invokeSuspend(unit);
      };
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return switch (mode) {
         case 0 -> new StorageTask(storage, completion, (byte)0);
         case 1 -> new StorageTask(storage, completion, (byte)1);
         case 2 -> new StorageTask(storage, completion, (byte)2);
         default -> new StorageTask(storage, completion, (byte)3);
      };
   }

   @Override
   public final Object invokeSuspend(Object result) {
      switch (mode) {
         case 0: {
            File directory = storage.directory;
            // Rethrows if the coroutine was started with a failure result, before any file is
            // touched.
            ResultKt.throwOnFailure(result);
            int deleted = 0;
            try {
               // listFiles gives null when the path is not a readable directory, which leaves the
               // count at 0.
               File[] files = directory.listFiles();
               if (files != null) {
                  for (File file : files) {
                     // A sentinel is an orphan when the media file it marks no longer exists
                     if (StorageManager.isSentinel(file) && file.isFile()) {
                        // For example a sentinel named clip.mp4 plus DONE_SUFFIX marks clip.mp4 in
                        // the same directory.
                        String mediaName = StringsKt.removeSuffix(file.getName(), StorageManager.DONE_SUFFIX);
                        // Deletion is tried only when the media file is gone, and only successful
                        // deletes are counted.
                        if (!new File(directory, mediaName).exists() && file.delete()) {
                           deleted++;
                           Log.d("StorageManager", "Deleted orphan sentinel: " + file.getName());
                        }
                     }
                  }
               }
            } catch (Exception e) {
               // Errors are logged, not rethrown, so the caller still gets the count reached so
               // far.
               Log.w("StorageManager", "cleanupOrphanDoneFiles error", e);
            }
            return Integer.valueOf(deleted);
         }
         case 1: {
            File protectedListFile = storage.protectedListFile;
            File directory = storage.directory;
            ResultKt.throwOnFailure(result);
            int deleted = 0;
            try {
               if (directory.exists()) {
                  // Bottom-up order visits children before their directory, so each subdirectory
                  // is already empty when deleted; the root itself is skipped here.
                  FileTreeWalk walk = FilesKt.walk(directory, FileWalkDirection.BOTTOM_UP);
                  Iterator<File> walkIterator = walk.iterator();
                  while (walkIterator.hasNext()) {
                     File file = walkIterator.next();
                     if (!Intrinsics.areEqual(file, directory) && file.delete()) {
                        deleted++;
                     }
                  }
                  // The root is removed and recreated so later writes find an empty directory.
                  directory.delete();
                  directory.mkdirs();
               }

               if (protectedListFile.exists()) {
                  // The protected-file list is not included in the deleted count.
                  protectedListFile.delete();
               }

               // The count covers files and subdirectories removed, never the root.
               Log.d("StorageManager", "Cleared media cache. Deleted " + deleted + " entries");
            } catch (Exception e) {
               Log.e("StorageManager", "clearCache failed", e);
            }
            return Integer.valueOf(deleted);
         }
         case 2: {
            ResultKt.throwOnFailure(result);
            File directory = storage.directory;
            File[] files = directory.listFiles();
            // An unlistable directory yields an empty list, so the counts and ages below come out
            // 0.
            Iterable entries = files != null ? ArraysKt.asList(files) : EmptyList.INSTANCE;
            ArrayList<File> mediaFiles = new ArrayList<>();
            for (Object entry : entries) {
               File file = (File) entry;
               if (!StorageManager.isExcluded(file) && !StorageManager.isSentinel(file)) {
                  mediaFiles.add(file);
               }
            }

            long totalBytes = StorageManager.directorySize(directory);

            // Strict comparison keeps the first of equally old files; with no media files oldest
            // stays null.
            Iterator<File> oldestIterator = mediaFiles.iterator();
            File oldest = null;
            if (oldestIterator.hasNext()) {
               oldest = oldestIterator.next();
               if (oldestIterator.hasNext()) {
                  long oldestModified = oldest.lastModified();
                  do {
                     File candidate = oldestIterator.next();
                     long modified = candidate.lastModified();
                     if (oldestModified > modified) {
                        oldest = candidate;
                        oldestModified = modified;
                     }
                  } while (oldestIterator.hasNext());
               }
            }

            // Same scan for the most recent lastModified.
            Iterator<File> newestIterator = mediaFiles.iterator();
            File newest = null;
            if (newestIterator.hasNext()) {
               newest = newestIterator.next();
               if (newestIterator.hasNext()) {
                  long newestModified = newest.lastModified();
                  do {
                     File candidate = newestIterator.next();
                     long modified = candidate.lastModified();
                     if (newestModified < modified) {
                        newest = candidate;
                        newestModified = modified;
                     }
                  } while (newestIterator.hasNext());
               }
            }

            // fileCount covers every non-excluded, non-sentinel file, while mediaCount keeps only
            // known media extensions.
            int fileCount = mediaFiles.size();
            int mediaCount = 0;
            if (!mediaFiles.isEmpty()) {
               int size = mediaFiles.size();
               int index = 0;
               while (index < size) {
                  File file = mediaFiles.get(index);
                  index++;
                  String name = file.getName();
                  // Names without a dot give an empty extension; clip.MP4 gives mp4.
                  String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
                  // Incrementing inside the condition checks for int overflow after each counted
                  // file.
                  if (StorageManager.MEDIA_EXTENSIONS.contains(extension) && ++mediaCount < 0) {
                     CollectionsKt.throwCountOverflow();
                  }
               }
            }

            long quota = storage.quotaBytes;
            long available = storage.freeBytes();
            // Ages are whole days, truncated: a file last modified 36 hours ago gives 1, and a
            // null file gives 0.
            long oldestAgeDays = oldest != null ? (System.currentTimeMillis() - oldest.lastModified()) / DateUtils.DAY_IN_MILLIS : 0L;
            long newestAgeDays = newest != null ? (System.currentTimeMillis() - newest.lastModified()) / DateUtils.DAY_IN_MILLIS : 0L;
            return new CacheUsage(totalBytes, fileCount, mediaCount, quota, available, oldestAgeDays, newestAgeDays);
         }
         default: {
            ResultKt.throwOnFailure(result);
            long size = StorageManager.directorySize(storage.directory);
            // Returned boxed as Long, as the other branches box their Integer counts.
            return Long.valueOf(size);
         }
      }
   }
}
