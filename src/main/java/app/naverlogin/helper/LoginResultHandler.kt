package app.naverlogin.helper

import com.nhn.android.naverlogin.OAuthLoginHandler

class LoginResultHandler : OAuthLoginHandler() {
    var processor: AfterLoginProcessor? = null
    var callback: ((Boolean) -> Unit)? = null
    val pendingCallbacks = ArrayList<((Boolean) -> Unit)?>()

    /**
     * False results are ignored. On success, callback and queued callbacks fire only once the
     * processor completes, with its result, and then the queue is emptied.
     */
    override fun run(result: Boolean) {
        if (result) {
            val processorCallback: (Boolean) -> Unit = { success ->
                callback?.invoke(success)
                pendingCallbacks.forEach { it?.invoke(success) }
                pendingCallbacks.clear()
            }
            processor?.process(processorCallback)
        }
    }
}
