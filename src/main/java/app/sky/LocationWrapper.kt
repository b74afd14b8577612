/*
 * Gets a location fix and passes it to the LocationConsumer as a LatLng. requestLocation first
 * checks which providers are enabled and shows a dialog when neither is. Otherwise the private
 * overload picks GPS over network and delivers the last known location at once, or, if there is
 * none, registers this listener for updates that onLocationChanged forwards. Exceptions in either
 * step are logged and not rethrown.
 */
package app.sky

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.util.Log
import com.melvaro.starlight.MainActivity
import com.melvaro.starlight.R
import androidx.appcompat.app.AlertDialog
import location.LatLng
import view.LocationConsumer

class LocationWrapper internal constructor(
    private val mainActivity: MainActivity,
    private val locationConsumer: LocationConsumer) :
    LocationListener {
    /**
     * Exposes the same MainActivity as a public field, which JvmField makes a plain field for Java
     * callers.
     */
    @JvmField val activity: MainActivity = mainActivity
    private val locationManager: LocationManager = mainActivity.getSystemService(
        Context.LOCATION_SERVICE
    ) as LocationManager

    fun requestLocation() {
        val isGpsLocationEnabled: Boolean
        val isNetworkLocationEnabled: Boolean
        try {
            isGpsLocationEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            isNetworkLocationEnabled =
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            // When both providers are on, the overload uses GPS only.
            if (isGpsLocationEnabled || isNetworkLocationEnabled) {
                requestLocation(isGpsLocationEnabled, isNetworkLocationEnabled, locationConsumer)
            } else {
                // Neither provider is on: ask the user to enable location
                val builder = AlertDialog.Builder(mainActivity)
                builder.setTitle(R.string.location_off_title)
                builder.setMessage(R.string.location_off)
                // Shown only when GPS and network are both off; OK goes to DialogActionListener.
                val listener = DialogActionListener(this, 1)
                builder.setPositiveButton(R.string.ok, listener)
                builder.create().show()
            }
        } catch (e: Exception) {
            Log.e("LocationManagerWrapper", "Location update error", e)
        }
    }

    private fun requestLocation(
        isGpsLocationEnabled: Boolean,
        isNetworkLocationEnabled: Boolean,
        locationConsumer: LocationConsumer) {
        try {
            // Network is tried only if GPS is off, not when GPS is on but has no last known
            // location.
            if (isGpsLocationEnabled) {
                val location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                if (location != null) {
                    locationConsumer.onLocation(
                        LatLng(
                            location.latitude,
                            location.longitude
                        )
                    )
                } else {
                    // Updates come to onLocationChanged with at least 1000 ms and 1000 m between
                    // them.
                    locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        1000L,
                        1000.0f,
                        this
                    )
                }
            } else if (isNetworkLocationEnabled) {
                val location =
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                if (location != null) {
                    locationConsumer.onLocation(
                        LatLng(
                            location.latitude,
                            location.longitude
                        )
                    )
                } else {
                    locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        1000L,
                        1000.0f,
                        this
                    )
                }
            }
        } catch (e: Exception) {
            // A SecurityException from missing location permission would land here and only be
            // logged.
            Log.e("LocationManagerWrapper", "Location update error", e)
        }
    }

    /* For LocationListener */
    override fun onLocationChanged(location: Location) {
        val latLng = LatLng(location.latitude, location.longitude)
        // Each update is passed on, so the consumer may get several fixes from one request.
        locationConsumer.onLocation(latLng)
    }

    /**
     * Provider changes are ignored, and an active request is left as is.
     */
    override fun onProviderDisabled(provider: String) {}
    override fun onProviderEnabled(provider: String) {}
}
