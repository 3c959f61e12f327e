package unnamed

import java.security.MessageDigest

object HashUtil {
    /** SHA-256 of the UTF-8 bytes, as lower-case hex. */
    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
