// A plain stand-in of the device's measurement service, for hosts (Robolectric) where
// MeasurementManager.obtain gives none: it keeps the registrations in memory.
package measurement

import android.net.Uri
import android.view.InputEvent
import androidx.privacysandbox.ads.adservices.measurement.DeletionRequest
import androidx.privacysandbox.ads.adservices.measurement.MeasurementManager
import androidx.privacysandbox.ads.adservices.measurement.WebSourceRegistrationRequest
import androidx.privacysandbox.ads.adservices.measurement.WebTriggerRegistrationRequest

class LocalMeasurementManager : MeasurementManager() {
    val sources = mutableListOf<Uri>()
    val triggers = mutableListOf<Uri>()

    /**
     * Clears everything whatever the request's time range, domains or origins; the device service
     * deletes only matching registrations.
     */
    override suspend fun deleteRegistrations(deletionRequest: DeletionRequest) {
        sources.clear()
        triggers.clear()
    }

    override suspend fun registerSource(attributionSource: Uri, inputEvent: InputEvent?) {
        sources.add(attributionSource)
    }

    override suspend fun registerTrigger(trigger: Uri) {
        triggers.add(trigger)
    }

    /**
     * Web registrations are dropped, not kept in either list.
     */
    override suspend fun registerWebSource(request: WebSourceRegistrationRequest) {}

    override suspend fun registerWebTrigger(request: WebTriggerRegistrationRequest) {}

    override suspend fun getMeasurementApiStatus(): Int = MEASUREMENT_API_STATE_ENABLED
}
