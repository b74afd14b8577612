package input

import android.net.Uri
import androidx.privacysandbox.ads.adservices.measurement.DeletionRequest

class MultiCoroutine( private val self: Any, private val otherSelf: Any, private val setter: Int ) {
    suspend operator fun invoke() =
        when ( setter ) {
            // With setter 0 the arguments must be a ServiceBridge and a Uri; otherwise a
            // ServiceBridge and a DeletionRequest. Other types throw ClassCastException.
            0 -> ( self as ServiceBridge ).manager.registerTrigger( otherSelf as Uri )
            else -> ( self as ServiceBridge ).manager.deleteRegistrations( otherSelf as DeletionRequest )
        }
}
