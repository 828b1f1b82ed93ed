/*
 * Carries activity results to the module through an unlimited channel, where each event waits for
 * a single reader.
 */
package activityresult

import android.content.Intent

import kotlinx.coroutines.channels.Channel

data class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)

/**
 * Keeps each posted activity result until its reader receives it.
 */
class ActivityResultChannel {

    val events = Channel<ActivityResultEvent>(Channel.UNLIMITED)

    fun post(event: ActivityResultEvent) {
        // An unlimited channel takes the event without suspending and drops it only if the channel
        // has been closed.
        events.trySend(event)
    }

}
