package input

class DelegateInvoker( private val bridge: ServiceBridge ) {
    /**
     * Suspends and returns whatever getMeasurementApiStatus returns, unchanged.
     */
    suspend fun run() = bridge.manager.getMeasurementApiStatus()
}
