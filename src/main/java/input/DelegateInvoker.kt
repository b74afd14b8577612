package input

class DelegateInvoker( private val handler: ServiceBridge ) {
    /**
     * Suspends and returns whatever getMeasurementApiStatus returns, unchanged.
     */
    suspend fun run() = handler.manager.getMeasurementApiStatus()
}
