/*
 * Wraps two platform calls: creating a LoudnessCodecController for an audio session, with its
 * listener run on a direct executor, and setting a JobInfo builder's trace tag.
 */
package unnamed;

import android.app.job.JobInfo;
import android.media.LoudnessCodecController;

import androidx.work.DirectExecutor;

public abstract class MediaJobHelper {
   public static LoudnessCodecController createLoudnessController(int sessionId, LoudnessCodecController.OnLoudnessCodecUpdateListener listener) {
      return LoudnessCodecController.create(sessionId, DirectExecutor.INSTANCE, listener);
   }

   public static void setTraceTag(JobInfo.Builder builder, String tag) {
      builder.setTraceTag(tag);
   }
}
