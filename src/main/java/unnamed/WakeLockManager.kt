package unnamed

import android.content.Context
import android.os.PowerManager

/**
 * Partial wake locks that keep the CPU running while a download or swap finishes with the screen
 * off.
 */
object WakeLockManager {

    /** Acquires a lock that is released by [ManagedLock.release] or after [timeoutMs] at the latest. */
    fun acquire(context: Context, tag: String, timeoutMs: Long): ManagedLock {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag)
        wakeLock.setReferenceCounted(false)
        wakeLock.acquire(timeoutMs)
        return ManagedLock(wakeLock)
    }

    class ManagedLock(private val wakeLock: PowerManager.WakeLock) {
        /** Safe to call more than once and after the timeout has already released the lock. */
        fun release() {
            if (wakeLock.isHeld) wakeLock.release()
        }
    }
}
