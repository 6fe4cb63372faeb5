/*
 * Maps a refresh result to Boolean: null or empty gives false; otherwise the login success path
 * runs, then true.
 */
package app.naverlogin.helper

class RefreshCallback(private val owner: NaverLoginHelper, private val callback: (Boolean) -> Unit) : Function1<String?, Unit> {
    override operator fun invoke(result: String?) {
        if (result.isNullOrEmpty()) {
            callback(false)
        } else {
            NaverLoginHelper.runLoginHandler(owner, true)
            callback(true)
        }
    }
}
