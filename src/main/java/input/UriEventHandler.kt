/*
 * Registers the source Uri with its input event through the bridge's manager.
 */
package input

import android.net.Uri
import android.view.InputEvent

class UriEventHandler( private val bridge: ServiceBridge, private val source: Uri, private val inputEvent: InputEvent ) {
    suspend fun run() {
        bridge.manager.registerSource( source, inputEvent )
    }
}
