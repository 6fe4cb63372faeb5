/*
 * Wraps a Boolean callback as a Function1 that forwards each result unchanged.
 */
package app.naverlogin.helper

class CallbackAdapter(private val callback: (Boolean) -> Unit) : Function1<Boolean, Unit> {
    override operator fun invoke(result: Boolean) {
        callback(result)
    }
}
