/*
 * Starts PurchaseCheckContinuation with the arriving flag, shared preferences and activity on the
 * main dispatcher; run suspends until that call returns.
 */
package app.sky

import android.content.SharedPreferences
import com.melvaro.starlight.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [PrefsSetupTask] on the main thread.
 */
internal class PrefsSetup(
    private val arriving: Boolean,
    private val preferences: SharedPreferences,
    private val device: MainActivity) {
    suspend fun run() {
        withContext(Dispatchers.Main) {
            // The continuation gets a null completion.
            PurchaseCheckContinuation(arriving, preferences, device, null).invokeSuspend(Unit)
        }
    }
}
