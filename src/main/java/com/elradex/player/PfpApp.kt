package com.elradex.player

import android.annotation.SuppressLint
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.content.edit
import androidx.work.Configuration
import java.util.UUID
import unnamed.WebSocketManager

class PfpApp : Application(), Configuration.Provider {

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /** The socket the app keeps to the server, once MainActivity has created it. */
    @JvmField
    var webSocketManager: WebSocketManager? = null

    /** Lets WorkManager start on first use where the start-up provider has not run. */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
    }

    /**
     * The id this device reports to the server. It is fixed on first use, from ANDROID_ID where
     * the system has one and a random UUID otherwise, and kept in the preferences so it stays
     * the same across starts. (Context.getDeviceId is the virtual-device id, an int, hence the
     * name.)
     */
    @SuppressLint("HardwareIds")
    fun getStableDeviceId(): String {
        val prefs = getSharedPreferences("ElraDexPlayerPrefs", MODE_PRIVATE)
        prefs.getString("deviceId", null)?.let { return it }
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val id = if (androidId.isNullOrBlank()) UUID.randomUUID().toString() else androidId
        prefs.edit { putString("deviceId", id) }
        return id
    }

    companion object {
        @JvmStatic
        lateinit var INSTANCE: PfpApp
            private set
    }
}
