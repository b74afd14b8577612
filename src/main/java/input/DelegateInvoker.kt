package input

class DelegateInvoker( private val handler: ServiceBridge ) {
    /**
     * Suspends and returns whatever getStatus returns, unchanged.
     */
    suspend fun run() = handler.manager.getStatus()
}
