package unnamed

/**
 * The state of the update marker ApkUpdater writes before committing an install of this app:
 * none written, the marked build is running now, still waiting for it, or given up on.
 */
enum class UpdateMarker {
    NONE,
    INSTALLED,
    KEEP,
    EXPIRED,
}
