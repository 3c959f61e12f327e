/*
 * Holds one immutable playlist entry: its type, url, two duration values, display mode, size,
 * aspect ratio and optional name, assets, content version and remote url. It has Kotlin-style
 * helpers for building and copying. The mask constructor fills omitted arguments with defaults.
 * copyWith replaces only url, displayName and remoteUrl. equals, hashCode and toString all cover
 * the same twelve fields in the same order, so two items are equal only when every field matches.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PlaylistItem extends PlaylistItemCopier {

    private final Double aspectRatio;

    private final List<String> assets;

    private final String contentVersion;

    private final String displayMode;

    private final String displayName;

    private final int duration;

    private final int height;

    private final double naturalDuration;

    /**
     * Java serialization skips this transient field, so a deserialized item has null here. Such an
     * item is then unequal to its source when the source had a remoteUrl, because equals and
     * hashCode both include the field.
     */
    private final transient String remoteUrl;

    private final String type;

    private final String url;

    private final int width;

    /**
     * No null checks are made here. copyWith rejects a null type or url, and hashCode
     * dereferences type.
     */
    public PlaylistItem(String type, String url, int duration, double naturalDuration, String displayMode, int width, int height, Double aspectRatio, String displayName, List<String> assets, String contentVersion, String remoteUrl) {
        this.type = type;
        this.url = url;
        this.duration = duration;
        this.naturalDuration = naturalDuration;
        this.displayMode = displayMode;
        this.width = width;
        this.height = height;
        this.aspectRatio = aspectRatio;
        this.displayName = displayName;
        this.assets = assets;
        this.contentVersion = contentVersion;
        this.remoteUrl = remoteUrl;
    }

    // Uses the default value for each argument whose bit is set in mask.
    public PlaylistItem(String type, String url, int duration, double naturalDuration, String displayMode, int width, int height, Double aspectRatio, String displayName, List assets, String contentVersion, String remoteUrl, int mask, DefaultConstructorMarker marker) {
        // Each bit matches one parameter by position, counting type as bit 1: 8 is
        // naturalDuration, 16 displayMode, 32 width, 64 height, 128 aspectRatio, 256 displayName,
        // 512 assets, 1024 contentVersion and 2048 remoteUrl. Bits 1, 2 and 4 are never checked,
        // so type, url and duration are always taken as passed. For example, mask 48 gives
        // displayMode "contain" and width 0, and keeps every other argument.
        this(type, url, duration, (mask & 8) != 0 ? 0.0d : naturalDuration, (mask & 16) != 0 ? "contain" : displayMode, (mask & 32) != 0 ? 0 : width, (mask & 64) != 0 ? 0 : height, (mask & 128) != 0 ? null : aspectRatio, (mask & 256) != 0 ? null : displayName, (mask & 512) != 0 ? null : assets, (mask & 1024) != 0 ? null : contentVersion, (mask & 2048) != 0 ? null : remoteUrl);
    }

    // Copies the item, keeping the current value for each argument whose bit is set in mask.
    public static PlaylistItem copyWith(PlaylistItem playlistItem, String url, String displayName, String remoteUrl, int mask) {
        String type = playlistItem.type;
        // Here a set bit means the caller left the argument out, so the original is kept. Bit 2 is
        // url, 256 is displayName and 2048 is remoteUrl. For example, mask 2050 keeps the original
        // url and remoteUrl and takes displayName from the argument.
        if ((mask & 2) != 0) {
            url = playlistItem.url;
        }
        // Every field other than url, displayName and remoteUrl is always carried over unchanged.
        int duration = playlistItem.duration;
        double naturalDuration = playlistItem.naturalDuration;
        String displayMode = playlistItem.displayMode;
        int width = playlistItem.width;
        int height = playlistItem.height;
        Double aspectRatio = playlistItem.aspectRatio;
        if ((mask & 256) != 0) {
            displayName = playlistItem.displayName;
        }
        List<String> assets = playlistItem.assets;
        String contentVersion = playlistItem.contentVersion;
        if ((mask & 2048) != 0) {
            remoteUrl = playlistItem.remoteUrl;
        }
        // getClass() is called only for its side effect. It throws NullPointerException when type
        // or url is null, before any item is built.
        type.getClass();
        url.getClass();
        return new PlaylistItem(type, url, duration, naturalDuration, displayMode, width, height, aspectRatio, displayName, assets, contentVersion, remoteUrl);
    }

    public final Double getAspectRatio() {
        return this.aspectRatio;
    }

    public final List<String> getAssets() {
        return this.assets;
    }

    public final String getContentVersion() {
        return this.contentVersion;
    }

    public final String getDisplayMode() {
        return this.displayMode;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final int getDuration() {
        return this.duration;
    }

    public final int getHeight() {
        return this.height;
    }

    public final double getNaturalDuration() {
        return this.naturalDuration;
    }

    public final String getRemoteUrl() {
        return this.remoteUrl;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUrl() {
        return this.url;
    }

    public final int getWidth() {
        return this.width;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaylistItem)) {
            return false;
        }
        PlaylistItem playlistItem = (PlaylistItem) obj;
        if (!Intrinsics.areEqual(this.type, playlistItem.type)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.url, playlistItem.url)) {
            return false;
        }
        if (this.duration != playlistItem.duration) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. Both agree
        // with the Double.hashCode used in hashCode, so equal items hash alike.
        if (Double.compare(this.naturalDuration, playlistItem.naturalDuration) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayMode, playlistItem.displayMode)) {
            return false;
        }
        if (this.width != playlistItem.width) {
            return false;
        }
        if (this.height != playlistItem.height) {
            return false;
        }
        // Intrinsics.areEqual is null-safe: two nulls are equal, and a null never equals a
        // non-null value. This holds for every nullable field here.
        if (!Intrinsics.areEqual(this.aspectRatio, playlistItem.aspectRatio)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.displayName, playlistItem.displayName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.assets, playlistItem.assets)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.contentVersion, playlistItem.contentVersion)) {
            return false;
        }
        return Intrinsics.areEqual(this.remoteUrl, playlistItem.remoteUrl);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash is folded in the same field order as equals, with a multiplier of 31 between
        // steps. Each nullable field adds 0 when null, so an item with every optional field null
        // still gets a stable hash.
        int durationHash = HashCodeHelper.hashInt(this.duration, HashCodeHelper.hashObject(this.url, this.type.hashCode() * 31, 31), 31);
        int naturalDurationHash = Double.hashCode(this.naturalDuration);
        String displayMode = this.displayMode;
        int sizeHash = HashCodeHelper.hashInt(this.height, HashCodeHelper.hashInt(this.width, (((durationHash + naturalDurationHash) * 31) + (displayMode == null ? 0 : displayMode.hashCode())) * 31, 31), 31);
        Double aspectRatio = this.aspectRatio;
        int aspectRatioHash = (sizeHash + (aspectRatio == null ? 0 : aspectRatio.hashCode())) * 31;
        String displayName = this.displayName;
        int displayNameHash = (aspectRatioHash + (displayName == null ? 0 : displayName.hashCode())) * 31;
        List<String> assets = this.assets;
        int assetsHash = (displayNameHash + (assets == null ? 0 : assets.hashCode())) * 31;
        String contentVersion = this.contentVersion;
        int contentVersionHash = (assetsHash + (contentVersion == null ? 0 : contentVersion.hashCode())) * 31;
        String remoteUrl = this.remoteUrl;
        return contentVersionHash + (remoteUrl != null ? remoteUrl.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        String type = this.type;
        String url = this.url;
        int duration = this.duration;
        double naturalDuration = this.naturalDuration;
        String displayMode = this.displayMode;
        int width = this.width;
        int height = this.height;
        Double aspectRatio = this.aspectRatio;
        String displayName = this.displayName;
        List<String> assets = this.assets;
        String contentVersion = this.contentVersion;
        String remoteUrl = this.remoteUrl;
        // The text lists all twelve fields, remoteUrl included. Null fields are appended as the
        // text "null".
        StringBuilder builder = HashCodeHelper.newBuilder("PlaylistItem(type=", type, ", url=", url, ", duration=");
        builder.append(duration);
        builder.append(", naturalDuration=");
        builder.append(naturalDuration);
        builder.append(", displayMode=");
        builder.append(displayMode);
        builder.append(", width=");
        builder.append(width);
        builder.append(", height=");
        builder.append(height);
        builder.append(", aspectRatio=");
        builder.append(aspectRatio);
        builder.append(", displayName=");
        builder.append(displayName);
        builder.append(", assets=");
        builder.append(assets);
        builder.append(", contentVersion=");
        builder.append(contentVersion);
        builder.append(", remoteUrl=");
        builder.append(remoteUrl);
        builder.append(")");
        return builder.toString();
    }
}
