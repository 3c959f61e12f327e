/*
 * Checks classes the player carries under library packages against what those libraries promise:
 * layout-param copying, coroutine flow resumption, map value views, stream reads, AVI seek points,
 * memoized suppliers and codec performance points. Each test builds its inputs by hand. Where a
 * library member is not public, it is reached by reflection. Static caches in media3 and
 * PlatformBridge are reset first, so results from other tests cannot leak in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import androidx.collection.ArrayMap;
import androidx.collection.MapValueCollection;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.avi.SeekTable;
import androidx.recyclerview.widget.RecyclerView;
import com.google.common.base.Suppliers;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.flow.Flow;
import okio.Buffer;
import okio.Timeout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Parts that the player carries in place of their libraries' own: each keeps its library's contract. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void copiedLayoutParamsKeepMarginsViewHolderAndFlags() {
        // Width and height come from the constructor and margins from setMargins; the copy must
        // carry both plus the three fields set next.
        RecyclerLayoutParams source = new RecyclerLayoutParams(10, 20);
        source.setMargins(1, 2, 3, 4);
        // ViewHolder is abstract, hence the empty subclass; it is compared by identity below.
        source.viewHolder = new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) { };
        // The two flags get opposite values, so a copy that reset or swapped one would show.
        source.insetsDirty = false;
        source.pendingInvalidate = true;

        RecyclerLayoutParams copy = new RecyclerLayoutParams(source);

        // All six dimensions are joined in one string, so a failure shows every value at once.
        assertEquals("10x20 1,2,3,4", copy.width + "x" + copy.height + " " + copy.leftMargin + ","
                + copy.topMargin + "," + copy.rightMargin + "," + copy.bottomMargin);
        assertSame(source.viewHolder, copy.viewHolder);
        assertFalse(copy.insetsDirty);
        assertTrue(copy.pendingInvalidate);
    }

    @Test
    public void aFlowThatFinishesOnResumeHandsItsResultOn() {
        AtomicReference<Object> received = new AtomicReference<>();
        // The outermost continuation, which records whatever result reaches it.
        Continuation<Object> end = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                received.set(result);
            }
        };
        // invokeSuspend returns its input, so whatever FlowContinuation hands to this caller
        // reaches end unchanged.
        ContinuationImpl caller = new ContinuationImpl(end) {
            @Override
            protected Object invokeSuspend(Object result) {
                return result;
            }
        };
        // A Flow whose collect returns a value at once instead of suspending.
        Flow finished = (collector, continuation) -> "collected";

        // Resuming with a different value shows that the value handed on is collect's result, not
        // the resume argument.
        new FlowContinuation(finished, caller).resumeWith("resumed");

        assertEquals("collected", received.get());
    }

    @Test
    public void valuesViewLooksUpValues() {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("key", "value");
        // contains must search the values, so the key string is not found.
        MapValueCollection values = new MapValueCollection(map);
        assertTrue(values.contains("value"));
        assertFalse(values.contains("key"));
    }

    @Test
    public void streamSourceReadsNoMoreThanAsked() {
        Buffer sink = new Buffer();
        // The stream holds 100 bytes but 10 are asked for; the return value and the sink size must
        // both be 10.
        assertEquals(10L, new StreamSource(new ByteArrayInputStream(new byte[100]), Timeout.NONE).read(sink, 10));
        assertEquals(10L, sink.size());
    }

    @Test
    public void seekPointsComeFromFilledEntriesOnly() throws Exception {
        // A 10 fps video stream of 100 frames: 100 ms a frame; key frames 0, 10 and 20.
        ByteBuffer header = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN).putInt(0x73646976);
        // Little-endian fields at offsets 20, 24 and 32 set scale 1, rate 10 and length 100: 10
        // frames a second, 100 ms a frame.
        header.putInt(20, 1).putInt(24, 10).putInt(32, 100);
        // The chunk class is not public here, so parseFrom is reached by reflection and made
        // accessible.
        Method parse = Class.forName("androidx.media3.extractor.avi.AviStreamHeaderChunk")
                .getMethod("parseFrom", ParsableByteArray.class);
        parse.setAccessible(true);
        Object chunk = parse.invoke(null, new ParsableByteArray(header.array()));
        SeekTable table = (SeekTable) SeekTable.class.getConstructors()[0].newInstance(0, chunk, null);
        // Three entries: samples 0, 10 and 20 at positions 0, 1000 and 2000; at 100 ms a frame
        // they fall at 0, 1 and 2 s.
        for (int i = 0; i < 3; i++) {
            table.sampleIndices[i] = i * 10;
            table.positions[i] = 1000L * i;
        }
        // entryCount confines lookups to these three filled slots.
        table.entryCount = 3;

        // 1.5 s lies between the 1 s and 2 s entries, so those two are returned.
        SeekMap.SeekPoints between = table.seekPoints(1_500_000L);
        assertEquals(1_000_000L, between.first.timeUs);
        assertEquals(2_000_000L, between.second.timeUs);
        // 2.5 s is past the last filled entry at 2 s, so both points are that entry, not an
        // unfilled slot.
        SeekMap.SeekPoints past = table.seekPoints(2_500_000L);
        assertEquals(2_000_000L, past.first.timeUs);
        assertEquals("no entry after the last filled one", past.first, past.second);
    }

    @Test
    public void aMemoizedSupplierStillWorksAfterSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Suppliers.ofInstance is serializable, so the wrapper can be written with it inside.
            out.writeObject(new MemoizedSupplier(Suppliers.ofInstance("value")));
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("value", ((MemoizedSupplier) in.readObject()).get());
        }
    }

    @Test
    public void ignoredPerformancePointsStayIgnoredOnLaterMisses() throws Exception {
        // An AVC decoder whose only point, 640x360 at 30 fps, misses 1280x720 at 60: secure level 1,
        // so on SDK 35 the points are ignored.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        format.setString("performance-point-640x360-range", "30-30");
        format.setInteger("feature-secure-playback", 1);
        MediaCodecInfo.CodecCapabilities capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder.secure")
                .setCapabilities(capabilities).build());
        // Clearing media3's decoder cache and nulling PlatformBridge's cached flag makes both
        // lookups start fresh.
        MediaCodecUtil.clearDecoderInfoCache();
        Field cached = PlatformBridge.class.getDeclaredField("ignorePerformancePoints");
        cached.setAccessible(true);
        cached.set(null, null);
        MediaCodecInfo.VideoCapabilities video = capabilities.getVideoCapabilities();

        // This call reads the decoder list, which now holds only the secure codec added above.
        assertEquals(1, PlatformBridge.getAvcHardwareLevel(true));
        assertEquals(0, PlatformBridge.getPerformanceSupport(video, 1920, 1080, 60));
        // The first query fixed whether points are ignored; the repeat reads that cached answer
        // and must still give 0.
        assertEquals("the cached answer", 0, PlatformBridge.getPerformanceSupport(video, 1920, 1080, 60));
    }
}
