package unnamed

/**
 * Kotlin side of [PlaylistItem] (a Java class), so Kotlin callers can name the field they change
 * in a copy.
 */
abstract class PlaylistItemCopier {

    /** A copy with another display name; every other field, remoteUrl included, is kept. */
    fun copy(displayName: String?): PlaylistItem =
        PlaylistItem.copyWith(this as PlaylistItem, null, displayName, null, 2050)
}
