package input

import android.net.Uri
import androidx.privacysandbox.ads.adservices.measurement.DeletionRequest

class MultiCoroutine( private val bridge: Any, private val argument: Any, private val operation: Int ) {
    suspend operator fun invoke() =
        when ( operation ) {
            // With operation 0 the arguments must be a ServiceBridge and a Uri; otherwise a
            // ServiceBridge and a DeletionRequest. Other types throw ClassCastException.
            0 -> ( bridge as ServiceBridge ).manager.registerTrigger( argument as Uri )
            else -> ( bridge as ServiceBridge ).manager.deleteRegistrations( argument as DeletionRequest )
        }
}
