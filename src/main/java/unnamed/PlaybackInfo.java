package unnamed;

import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.TrackSelectorResult;

import com.google.common.collect.ImmutableList;

import java.util.List;

/** Stores playback information. */
public final class PlaybackInfo {

  // Immutable properties of the playback state.

  /** Placeholder period id, used when no media period is playing or loading. */
  public static final MediaPeriodId EMPTY_PERIOD_ID = new MediaPeriodId(new Object());

  /** The current timeline. */
  public final Timeline timeline;
  /** The id of the currently playing media period in the {@link #timeline}. */
  public final MediaPeriodId periodId;
  /** The requested start position for the current period in the {@link #timeline}, in microseconds. */
  public final long requestedContentPositionUs;
  /** The discontinuity position in the current period, in microseconds. */
  public final long discontinuityPositionUs;
  /** The current playback state. */
  public final int playbackState;
  /** The current playback error, or null if there is none. */
  public final ExoPlaybackException playbackError;
  /** Whether the player is currently loading. */
  public final boolean isLoading;
  /** The currently available track groups. */
  public final TrackGroupArray trackGroups;
  /** The result of the current track selection. */
  public final TrackSelectorResult trackSelectorResult;
  /** The current static metadata of the track selections. */
  public final List staticMetadata;
  /**
   * The id of the currently loading media period in the {@link #timeline}, or {@link
   * #EMPTY_PERIOD_ID} if nothing is loading.
   */
  public final MediaPeriodId loadingPeriodId;
  /** Whether playback should proceed when the player is ready. */
  public final boolean playWhenReady;
  /** The last reason for a change to {@link #playWhenReady}. */
  public final int playWhenReadyChangeReason;

  /** The reason why playback is suppressed, or 0 if it is not suppressed. */
  public final int playbackSuppressionReason;

  /** The playback parameters. */
  public final PlaybackParameters playbackParameters;
  /** Whether the player is currently sleeping for offload. */
  public final boolean sleepingForOffload;

  // Mutable position properties.

  /** Position up to which media is buffered in the {@link #timeline}, in microseconds. */
  public volatile long bufferedPositionUs;
  /** Total buffered duration, in microseconds. */
  public volatile long totalBufferedDurationUs;
  /** The current playback position in the current period, in microseconds. */
  public volatile long positionUs;
  /** Time of latest update to {@link #positionUs}, as returned by {@link SystemClock#elapsedRealtime()}. */
  public volatile long positionUpdateTimeMs;

  /**
   * Create playback info.
   *
   * @param timeline See {@link #timeline}
   * @param periodId See {@link #periodId}
   * @param requestedContentPositionUs See {@link #requestedContentPositionUs}
   * @param discontinuityPositionUs See {@link #discontinuityPositionUs}
   * @param playbackState See {@link #playbackState}
   * @param playbackError See {@link #playbackError}
   * @param isLoading See {@link #isLoading}
   * @param trackGroups See {@link #trackGroups}
   * @param trackSelectorResult See {@link #trackSelectorResult}
   * @param staticMetadata See {@link #staticMetadata}
   * @param loadingPeriodId See {@link #loadingPeriodId}
   * @param playWhenReady See {@link #playWhenReady}
   * @param playWhenReadyChangeReason See {@link #playWhenReadyChangeReason}
   * @param playbackSuppressionReason See {@link #playbackSuppressionReason}
   * @param playbackParameters See {@link #playbackParameters}
   * @param bufferedPositionUs See {@link #bufferedPositionUs}
   * @param totalBufferedDurationUs See {@link #totalBufferedDurationUs}
   * @param positionUs See {@link #positionUs}
   * @param positionUpdateTimeMs See {@link #positionUpdateTimeMs}
   * @param sleepingForOffload See {@link #sleepingForOffload}
   */
  public PlaybackInfo(
      Timeline timeline,
      MediaPeriodId periodId,
      long requestedContentPositionUs,
      long discontinuityPositionUs,
      int playbackState,
      ExoPlaybackException playbackError,
      boolean isLoading,
      TrackGroupArray trackGroups,
      TrackSelectorResult trackSelectorResult,
      List staticMetadata,
      MediaPeriodId loadingPeriodId,
      boolean playWhenReady,
      int playWhenReadyChangeReason,
      int playbackSuppressionReason,
      PlaybackParameters playbackParameters,
      long bufferedPositionUs,
      long totalBufferedDurationUs,
      long positionUs,
      long positionUpdateTimeMs,
      boolean sleepingForOffload) {
    // Arguments are stored without checks or copies, so staticMetadata is the caller's own list
    // and must not change afterwards. Only the four volatile position fields can be reassigned
    // later.
    this.timeline = timeline;
    this.periodId = periodId;
    this.requestedContentPositionUs = requestedContentPositionUs;
    this.discontinuityPositionUs = discontinuityPositionUs;
    this.playbackState = playbackState;
    this.playbackError = playbackError;
    this.isLoading = isLoading;
    this.trackGroups = trackGroups;
    this.trackSelectorResult = trackSelectorResult;
    this.staticMetadata = staticMetadata;
    this.loadingPeriodId = loadingPeriodId;
    this.playWhenReady = playWhenReady;
    this.playWhenReadyChangeReason = playWhenReadyChangeReason;
    this.playbackSuppressionReason = playbackSuppressionReason;
    this.playbackParameters = playbackParameters;
    this.bufferedPositionUs = bufferedPositionUs;
    this.totalBufferedDurationUs = totalBufferedDurationUs;
    this.positionUs = positionUs;
    this.positionUpdateTimeMs = positionUpdateTimeMs;
    this.sleepingForOffload = sleepingForOffload;
  }

  /**
   * Create placeholder playback info which can be used while the timeline is empty.
   *
   * @param emptyTrackSelectorResult A track selector result to be used as empty selection.
   * @return A placeholder playback info which can be used while the timeline is empty.
   */
  public static PlaybackInfo createDummy(TrackSelectorResult emptyTrackSelectorResult) {
    // Reading ImmutableList.of() makes sure ImmutableList is initialized before the placeholder
    // is built; the value itself is discarded.
    ImmutableList ignored = ImmutableList.of();
    // Both the playing and loading ids are EMPTY_PERIOD_ID, and every position and time is 0.
    // Because playbackState is STATE_IDLE and playWhenReady is false, isPlaying() is false and
    // getEstimatedPositionUs() returns 0.
    return new PlaybackInfo(
        Timeline.EMPTY,
        EMPTY_PERIOD_ID,
        /* requestedContentPositionUs= */ C.TIME_UNSET,
        /* discontinuityStartPositionUs= */ 0L,
        /* playbackState= */ Player.STATE_IDLE,
        /* playbackError= */ null,
        /* isLoading= */ false,
        TrackGroupArray.EMPTY,
        emptyTrackSelectorResult,
        ImmutableList.of(),
        EMPTY_PERIOD_ID,
        /* playWhenReady= */ false,
        /* playWhenReadyChangeReason= */ Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST,
        /* playbackSuppressionReason= */ Player.PLAYBACK_SUPPRESSION_REASON_NONE,
        PlaybackParameters.DEFAULT,
        /* bufferedPositionUs= */ 0L,
        /* totalBufferedDurationUs= */ 0L,
        /* positionUs= */ 0L,
        /* positionUpdateTimeMs= */ 0L,
        /* sleepingForOffload= */ false);
  }

  /**
   * Returns a copy of this instance with updated {@link #loadingPeriodId}.
   *
   * @param loadingPeriodId The new {@link #loadingPeriodId}.
   */
  public PlaybackInfo copyWithLoadingMediaPeriodId(MediaPeriodId loadingPeriodId) {
    // Every field except the named one carries over. The volatile position fields are read once
    // here, so later writes to this instance do not reach the copy.
    return new PlaybackInfo(
        timeline,
        periodId,
        requestedContentPositionUs,
        discontinuityPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        positionUs,
        positionUpdateTimeMs,
        sleepingForOffload);
  }

  /**
   * Returns a copy of this instance with updated {@link #isLoading}.
   *
   * @param isLoading Whether the source is loading.
   */
  public PlaybackInfo copyWithIsLoading(boolean isLoading) {
    return new PlaybackInfo(
        timeline,
        periodId,
        requestedContentPositionUs,
        discontinuityPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        positionUs,
        positionUpdateTimeMs,
        sleepingForOffload);
  }

  /**
   * Returns a copy of this instance with updated {@link #playbackState}.
   *
   * @param playbackState The new playback state.
   */
  public PlaybackInfo copyWithPlaybackState(int playbackState) {
    // isPlaying() depends on playbackState, so the copy may start or stop extrapolating from the
    // positionUs and positionUpdateTimeMs it keeps.
    return new PlaybackInfo(
        timeline,
        periodId,
        requestedContentPositionUs,
        discontinuityPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        positionUs,
        positionUpdateTimeMs,
        sleepingForOffload);
  }

  /**
   * Returns a copy of this instance with updated {@link #playbackError}.
   *
   * @param playbackError The new playback error, or null if there is none.
   */
  public PlaybackInfo copyWithPlaybackError(ExoPlaybackException playbackError) {
    return new PlaybackInfo(
        timeline,
        periodId,
        requestedContentPositionUs,
        discontinuityPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        positionUs,
        positionUpdateTimeMs,
        sleepingForOffload);
  }

  /**
   * Returns a copy of this instance with updated {@link #playWhenReady}, {@link
   * #playWhenReadyChangeReason} and {@link #playbackSuppressionReason}.
   *
   * @param playWhenReadyChangeReason The new {@link #playWhenReadyChangeReason}.
   * @param playbackSuppressionReason The new {@link #playbackSuppressionReason}.
   * @param playWhenReady The new {@link #playWhenReady}.
   */
  public PlaybackInfo copyWithPlayWhenReady(
      int playWhenReadyChangeReason,
      int playbackSuppressionReason,
      boolean playWhenReady) {
    // playWhenReady is the last parameter but is passed before the two reasons, in the
    // constructor's field order. Both playWhenReady and playbackSuppressionReason feed
    // isPlaying(), as playbackState does.
    return new PlaybackInfo(
        timeline,
        periodId,
        requestedContentPositionUs,
        discontinuityPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        positionUs,
        positionUpdateTimeMs,
        sleepingForOffload);
  }

  /**
   * Returns a copy of this instance with updated {@link #playbackParameters}.
   *
   * @param playbackParameters The new playback parameters.
   */
  public PlaybackInfo copyWithPlaybackParameters(PlaybackParameters playbackParameters) {
    // The copy keeps positionUs and positionUpdateTimeMs, so its estimate applies the new
    // playbackParameters.speed to all time elapsed since that older update.
    return new PlaybackInfo(
        timeline,
        periodId,
        requestedContentPositionUs,
        discontinuityPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        positionUs,
        positionUpdateTimeMs,
        sleepingForOffload);
  }

  /**
   * Returns a copy of this instance with {@link #positionUs} set to the current estimate and
   * {@link #positionUpdateTimeMs} set to now.
   */
  public PlaybackInfo copyWithEstimatedPosition() {
    // The extrapolated position is stored and stamped with the current time, so estimates from the
    // copy start from this point. The position and the time come from separate calls and can
    // differ by the time between them.
    return new PlaybackInfo(
        timeline,
        periodId,
        requestedContentPositionUs,
        discontinuityPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        getEstimatedPositionUs(),
        SystemClock.elapsedRealtime(),
        sleepingForOffload);
  }

  /**
   * Returns a copy at a new period and position that also replaces the requested position,
   * discontinuity position, total buffered duration and track data. positionUpdateTimeMs is set to
   * now, while loadingPeriodId and bufferedPositionUs stay as they were.
   */
  public PlaybackInfo copyWithNewPosition(
      MediaPeriodId mediaPeriodId,
      long positionUs,
      long requestedContentPositionUs,
      long discontinuityStartPositionUs,
      long totalBufferedDurationUs,
      TrackGroupArray trackGroups,
      TrackSelectorResult trackSelectorResult,
      List staticMetadata) {
    // The discontinuityStartPositionUs argument is stored as discontinuityPositionUs.
    return new PlaybackInfo(
        timeline,
        mediaPeriodId,
        requestedContentPositionUs,
        discontinuityStartPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        positionUs,
        SystemClock.elapsedRealtime(),
        sleepingForOffload);
  }

  /**
   * Returns a copy of this instance with updated {@link #sleepingForOffload}.
   *
   * @param sleepingForOffload The new {@link #sleepingForOffload}.
   */
  public PlaybackInfo copyWithSleepingForOffload(boolean sleepingForOffload) {
    return new PlaybackInfo(
        timeline,
        periodId,
        requestedContentPositionUs,
        discontinuityPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        positionUs,
        positionUpdateTimeMs,
        sleepingForOffload);
  }

  /**
   * Returns a copy of this instance with updated {@link #timeline}.
   *
   * @param timeline The new {@link #timeline}.
   */
  public PlaybackInfo copyWithTimeline(Timeline timeline) {
    // Only the timeline changes. periodId and loadingPeriodId are kept as they are and are not
    // checked against the new timeline.
    return new PlaybackInfo(
        timeline,
        periodId,
        requestedContentPositionUs,
        discontinuityPositionUs,
        playbackState,
        playbackError,
        isLoading,
        trackGroups,
        trackSelectorResult,
        staticMetadata,
        loadingPeriodId,
        playWhenReady,
        playWhenReadyChangeReason,
        playbackSuppressionReason,
        playbackParameters,
        bufferedPositionUs,
        totalBufferedDurationUs,
        positionUs,
        positionUpdateTimeMs,
        sleepingForOffload);
  }

  /** Returns the estimated {@link #positionUs} of the media period if currently playing. */
  public long getEstimatedPositionUs() {
    // When not playing, the stored position is returned without extrapolation, however much time
    // has passed.
    if (!isPlaying()) {
      return positionUs;
    }
    // Re-read until both volatile fields come from the same update.
    while (true) {
      // The time is read before the position. A write that lands between the two reads then
      // changes the time and fails the check below.
      long positionUpdateTimeMs = this.positionUpdateTimeMs;
      long positionUs = this.positionUs;
      if (positionUpdateTimeMs == this.positionUpdateTimeMs) {
        long elapsedTimeMs = SystemClock.elapsedRealtime() - positionUpdateTimeMs;
        // Elapsed milliseconds are scaled by playbackParameters.speed, and the cast truncates toward
        // zero. For example, 1500 ms with a speed of 1.5 adds 2250 to Util.usToMs(positionUs) before
        // Util.msToUs is applied.
        return Util.msToUs(Util.usToMs(positionUs) + (long) (elapsedTimeMs * playbackParameters.speed));
      }
    }
  }

  /**
   * Returns whether the media is playing, i.e. playbackState is STATE_READY, playWhenReady is true
   * and playback is not suppressed.
   */
  public boolean isPlaying() {
    return playbackState == Player.STATE_READY
        && playWhenReady
        && playbackSuppressionReason == Player.PLAYBACK_SUPPRESSION_REASON_NONE;
  }
}
