package input

import androidx.privacysandbox.ads.adservices.measurement.MeasurementManager

/** Holds the device's measurement manager for the input handlers. */
class ServiceBridge(val manager: MeasurementManager)
