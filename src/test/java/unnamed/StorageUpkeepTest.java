/*
 * Tests the media cache's upkeep jobs by creating real files in the storage manager's directory
 * with chosen sizes and ages, running one job, and checking what is left on disk and what the job
 * reports. The `cached` helper writes a media file plus an empty done-marker, which makes it look
 * like a finished download; `file` writes one bare file. Each suspend job runs on the test thread
 * through `runBlocking`, so its result is ready when the assertions run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elradex.player.AppHost;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media cache's upkeep: purge by age, orphan done-markers, unused and stale files, stats, migration. */
@RunWith(RobolectricTestRunner.class)
public class StorageUpkeepTest {
    /**
     * Ages are given in milliseconds; `write` turns each age into a last-modified time counted
     * back from now.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private StorageManager storage;

    @Before
    public void setUp() {
        // A new manager is built for every test on the Robolectric application, so each test
        // starts with its own manager.
        storage = new StorageManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void purgeOlderThanDaysDeletesOldMediaAndTheirNowOrphanDoneMarkers() throws Exception {
        // This file is 40 days and one minute old, past the 30-day cutoff; the 2-day file stays
        // inside it.
        File old = cached("https://cdn.example/old.mp4", 40 * DAY, 300);
        File recent = cached("https://cdn.example/new.jpg", 2 * DAY, 100);
        // A bare marker with no media beside it.
        File stray = file("stray.png.done", 0, 0);

        Pair<Integer, Long> result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new PurgeOlderThanTask(30 * DAY, storage).run(cont));

        // The count of 1 and the 300 bytes cover only the old media file, even though two markers
        // are deleted; this is consistent with the markers being empty.
        assertEquals(1, (int) result.getFirst());
        assertEquals(300L, (long) result.getSecond());
        assertFalse(old.exists());
        assertFalse("the purged file's marker goes too", marker(old).exists());
        assertFalse(stray.exists());
        assertTrue(recent.exists());
        assertTrue(marker(recent).exists());
    }

    @Test
    public void unusedFilesGoButKeysAndProtectedFilesStay() throws Exception {
        File kept = cached("https://cdn.example/a.mp4", 0, 10);
        File protectedFile = cached("https://cdn.example/b.png", 0, 20);
        File unused = cached("https://cdn.example/c.webm", 0, 30);
        storage.protectKeys(Collections.singletonList("https://cdn.example/b.png"));

        CleanupResult result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> storage.cleanupOrphanedFiles(Collections.singleton("https://cdn.example/a.mp4"), cont));

        // Two deletions match the unused media file and its marker; the marker is empty, so only
        // the file's 30 bytes are freed.
        assertEquals(2, result.getDeletedCount());
        assertEquals(30L, result.getFreedBytes());
        assertFalse(unused.exists());
        assertFalse(marker(unused).exists());
        assertTrue(kept.exists() && marker(kept).exists());
        assertTrue(protectedFile.exists() && marker(protectedFile).exists());
    }

    @Test
    public void overTheSizeLimitTheOldestFilesGoWhateverTheirAge() throws Exception {
        File big = file("big.mp4", 0, 0);
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // `setLength` gives the file a length equal to the quota without writing its bytes, so
            // with `recent` added the cache is 10 bytes over its limit.
            sparse.setLength(storage.quotaBytes);
        }
        big.setLastModified(System.currentTimeMillis() - DAY);
        File recent = file("recent.jpg", 0, 10);

        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new StorageCleanupLambda((byte) 3, storage).run(null, cont));

        assertFalse("a day old, but the cache is over its limit", big.exists());
        assertTrue("back under the limit", recent.exists());
    }

    @Test
    public void stalePartFilesGoButActiveOnesStay() throws Exception {
        File active = file("active.mp4.part", 0, 5);
        File stale = file("stale.mp4.part", 0, 5);
        File media = file("media.mp4", 0, 5);

        int deleted = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> storage.deleteStalePartFiles(Collections.singleton("active.mp4.part"), cont));

        assertEquals(1, deleted);
        assertFalse(stale.exists());
        assertTrue(active.exists());
        assertTrue(media.exists());
    }

    @Test
    public void cacheStatsCountMediaWithoutMarkersOrPartialFiles() throws Exception {
        cached("https://cdn.example/v.mp4", 10 * DAY, 100);
        cached("https://cdn.example/page.html", 1 * DAY, 50);
        file("x.mp4.part", 0, 7);

        CacheUsage usage = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> storage.getStatus(cont));

        // 157 = 100 + 50 + 7, so the total size includes the part file's bytes, but the file count
        // of 2 leaves out both the part file and the markers.
        assertEquals(157L, usage.getTotalSizeBytes());
        assertEquals(2, usage.getFileCount());
        assertEquals(1, usage.getMediaFileCount());
        // The extra minute that `write` adds keeps the whole-day ages at exactly 10 and 1.
        assertEquals(10L, usage.getOldestFileAgeDays());
        assertEquals(1L, usage.getNewestFileAgeDays());
        assertEquals(storage.quotaBytes, usage.getMaxSizeBytes());
    }

    @Test
    public void appStartBackfillsDoneMarkersOfAnOlderCache() throws Exception {
        // The legacy file is written without a marker, so any marker that appears must come from
        // the work started by `AppHost.start()`.
        File legacy = file("legacy.jpg", DAY, 10);
        AppHost.start();
        // The condition is polled through `AppHost.runUntil`, with 5_000 passed as its limit.
        assertTrue(AppHost.runUntil(() -> marker(legacy).exists(), 5_000));
    }

    @Test
    public void migrationBackfillsDoneMarkersForCompleteFilesOnly() throws Exception {
        File complete = file("legacy.mp4", 0, 10);
        File empty = file("empty.png", 0, 0);
        File done = cached("https://cdn.example/d.jpg", 0, 10);

        int created = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> new SentinelMigrationTask(storage).run(cont));

        // Only `legacy.mp4` needs a new marker: the empty file gets none, and `d.jpg` already has
        // one.
        assertEquals(1, created);
        assertTrue(marker(complete).exists());
        assertFalse(marker(empty).exists());
        assertTrue(storage.isDownloaded("https://cdn.example/d.jpg"));
        // Comparing the exact directory listing proves that the migration creates no other files.
        assertEquals(new HashSet<>(Arrays.asList("legacy.mp4", "legacy.mp4.done", "empty.png", done.getName(),
                done.getName() + ".done")), new HashSet<>(Arrays.asList(storage.directory.list())));
    }

    private File cached(String key, long age, int size) throws IOException {
        File media = storage.getCachedFile(key);
        write(media, age, size);
        // The marker is written empty and with the same age as its media.
        write(storage.getSentinelFile(key), age, 0);
        return media;
    }

    private File file(String name, long age, int size) throws IOException {
        File f = new File(storage.directory, name);
        write(f, age, size);
        return f;
    }

    private static void write(File f, long age, int size) throws IOException {
        Files.write(f.toPath(), new byte[size]);
        // Adds one extra minute when the age is above zero; for example, 10 × DAY becomes 10 days
        // and 60 s, so the age stays at least the intended whole days. An age of 0 means the file
        // is modified now.
        f.setLastModified(System.currentTimeMillis() - age - (age > 0 ? 60_000 : 0));
    }

    private static File marker(File media) {
        // Assumes the marker is the media name plus ".done" in the same folder; the tests rely on
        // this matching `getSentinelFile`.
        return new File(media.getParentFile(), media.getName() + ".done");
    }
}
