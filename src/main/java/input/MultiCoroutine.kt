package input

import android.net.Uri
import bridge.RequestBridge
import requests.ManagerRequest

class MultiCoroutine( private val self: Any, private val otherSelf: Any, private val setter: Int ) {
    suspend operator fun invoke() =
        when ( setter ) {
            // With setter 0 the arguments must be a ServiceBridge and a Uri; otherwise a
            // RequestBridge and a ManagerRequest. Other types throw ClassCastException.
            0 -> ( self as ServiceBridge ).manager.registerUri( otherSelf as Uri )
            else -> ( self as RequestBridge ).manager.send( otherSelf as ManagerRequest )
        }
}
