package unnamed

/**
 * One file to fetch into the media cache. The URL is also the request's id and cache key. Lower
 * priority values are downloaded first; headers are sent with the HTTP request.
 */
data class DownloadRequest(
    val url: String,
    val priority: Int = Priority.NORMAL,
    val headers: Map<String, String> = emptyMap(),
) {
    val id: String get() = url
}

/** Download priorities; a lower value is served first. */
object Priority {
    const val NORMAL = 5
}
