package unnamed

/** What MainActivity.installUpdate made of an update offer. Only [INSTALL] goes on to install. */
enum class UpdateDecision {
    NO_OFFER,
    NOT_NEWER,
    ALREADY_RUNNING,
    AWAITING_OUTCOME,
    CONTENT_BUSY,
    BACKING_OFF,
    INSTALL,
}
