package receive

import android.content.Intent

/**
 * Takes the intents that a broadcast receiver hands on.
 */
interface ReceiveHandle {
    fun onIntent(intent: Intent)
}
