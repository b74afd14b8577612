/*
 * Applies a request configuration listing one test device ID to MobileAds, then starts
 * AdsInitContinuation for the owner on the main dispatcher.
 */
package app.sky

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AdsInitializer(private val owner: AdBannerHost) {
    suspend fun run() {
        // Register the test device for ad requests
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .setTestDeviceIds(listOf("YOUR_TEST_DEVICE_ID")).build()
        )

        // run suspends until the continuation call returns.
        withContext(Dispatchers.Main) {
            AdsInitContinuation(owner, null).invokeSuspend(Unit)
        }
    }
}
