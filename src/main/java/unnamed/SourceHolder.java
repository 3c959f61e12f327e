package unnamed;

import androidx.media3.exoplayer.source.MaskingMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public final class SourceHolder {
   public final MaskingMediaSource source;
   public final List<MediaSource.MediaPeriodId> mediaPeriodIds;

   public SourceHolder(MaskingMediaSource source) {
      this.source = source;
      // Each holder builds its own new list when it is constructed.
      this.mediaPeriodIds = new ArrayList<>();
   }
}
