package input

import android.net.Uri
import android.view.InputEvent

class UriEventHandler( private val pushBroadcastReceiver: ServiceBridge, private val intentData: Uri, private val inputEvent: InputEvent ) {
    suspend fun run() {
        // The URI and event are forwarded unchanged to the manager.
        pushBroadcastReceiver.manager.registerSource( intentData, inputEvent )
    }
}
