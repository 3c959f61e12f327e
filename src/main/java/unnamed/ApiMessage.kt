package unnamed

/**
 * Plain reply of the API, e.g. {"message":"stored"} from the log upload.
 */
data class ApiMessage(
    val message: String? = null,
)
