/*
 * Drives Naver login. A one-time setup stores a shared LoginResultHandler and initializes the
 * OAuth SDK. checkLogin then either refreshes an existing token or opens the SDK's login activity.
 * Every success path ends in loginHandler, whose processor does follow-up work and whose callback
 * and queued callbacks receive the processor's result. init2 must have completed on the main
 * looper before checkLogin or login run, because loginHandler is lateinit and instance stays null
 * until then.
 */
package app.naverlogin.helper

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.nhn.android.idp.common.connection.NetworkState
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.OAuthLoginHandler
import com.nhn.android.naverlogin.data.OAuthLoginState
import com.nhn.android.naverlogin.ui.OAuthLoginActivity

/*구현용
AfterLoginProcessor는 로그인 성공 후 비즈니스 로직 실행.
 */

class NaverLoginHelper {
    companion object Initializer {
        /**
         * Non-null only after initialize has run; LogoutUtils checks it to reject calls made
         * before setup.
         */
        var instance : NaverLoginHelper? = null
            private set

        /**
         * Replaced on each initialize, so callbacks queued on an earlier handler are no longer
         * reachable.
         */
        lateinit var loginHandler: LoginResultHandler

        private fun initialize(
            afterLoginProcessor: AfterLoginProcessor,
            callback: ((Boolean) -> Unit)?,
            context: Context,
            clientId: String,
            clientSecret: String
        ) {
            val instance = NaverLoginHelper()

            loginHandler = LoginResultHandler()
            loginHandler.let {
                it.processor = afterLoginProcessor
                it.callback = callback
            }

            val oAuthLogin = OAuthLogin.getInstance()
            // SDK init is skipped when the state is already OK.
            if (OAuthLoginState.OK != oAuthLogin.getState(context)) {
                oAuthLogin.init(context, clientId, clientSecret, "nng")
            }

            // Assigned last, so instance becomes non-null only after the handler and SDK are set
            // up.
            this.instance = instance
        }

        fun init2(
            context: Context,
            clientId: String,
            clientSecret: String,
            afterLoginProcessor: AfterLoginProcessor,
            callback: ((Boolean) -> Unit)?
        ) {
            // Setup is posted rather than run inline, so it has not happened yet when init2
            // returns.
            Handler(Looper.getMainLooper()).post {
                initialize(afterLoginProcessor, callback, context, clientId, clientSecret)
            }
        }

        fun runLoginHandler(helper: NaverLoginHelper, result: Boolean) {
            // Exceptions thrown by the processor or callbacks are logged here instead of reaching
            // the refresh task or caller.
            try {
                loginHandler.run(result)
            } catch (e: Exception) {
                Log.d("NaverLoginHelper", e.toString())
            }
        }
    }


    fun checkLogin(context: Context, callback: ((Boolean) -> Unit)?) {
        val oAuthLoginState: OAuthLoginState? = OAuthLogin.getInstance().getState(context)
        when (oAuthLoginState) {
            // Custom-tab re-authentication is turned on only for NEED_LOGIN or NEED_INIT.
            OAuthLoginState.NEED_LOGIN, OAuthLoginState.NEED_INIT -> OAuthLogin.getInstance().setCustomTabReAuth(true)
            else -> OAuthLogin.getInstance().setCustomTabReAuth(false)
        }
        // A queued callback fires only when the handler runs with true and the processor finishes;
        // until then it stays queued.
        callback?.let { loginHandler.pendingCallbacks.add(it) }

        val oAuthLogin = OAuthLogin.getInstance()
        // NEED_LOGIN falls through to the login activity; unlisted states such as NEED_INIT return
        // without starting login.
        when (oAuthLogin.getState(context)) {
            OAuthLoginState.NEED_LOGIN -> { }
            OAuthLoginState.OK, OAuthLoginState.NEED_REFRESH_TOKEN -> {
                // With a refresh token, a refresh is tried first: an empty result falls back to
                // the login activity, and anything else runs the success path with no UI. Without
                // one, control drops to login below.
                if (!TextUtils.isEmpty(oAuthLogin.getRefreshToken(context))) {
                    val tokenRefreshTask = TokenRefreshTask(context) { result ->
                        if (TextUtils.isEmpty(result))
                            login(context)
                        else runLoginHandler(this, true)
                    }
                    tokenRefreshTask.execute()
                    return
                }
            }
            else -> { return }
        }
        login(context)
    }


    /**
     * Refreshes off the main thread; onPostExecute hands the result to the listener on the main
     * thread.
     */
    class TokenRefreshTask(private val context: Context, private val listener: (result: String?) -> Unit) : AsyncTask<Void?, Void?, String?>() {

        override fun onPreExecute() {}

        override fun doInBackground(vararg params: Void?): String? {
            return OAuthLogin.getInstance().refreshAccessToken(context)
        }

        override fun onPostExecute(result: String?) {
            listener(result)
        }
    }

    fun login(context: Context) {
        startLoginActivity(context, loginHandler)
    }

    fun startLoginActivity(context: Context, oauthLoginHandler: OAuthLoginHandler) {
        // The activity starts only when the check returns true; the lambda re-enters this method
        // if it is later given true.
        if (NetworkState.checkConnectivity(context, true) { if (it) startLoginActivity(context, oauthLoginHandler) }) {
            // The SDK's static handler is set to the caller's handler before OAuthLoginActivity is
            // launched.
            OAuthLogin.mOAuthLoginHandler = oauthLoginHandler
            context.startActivity(Intent(context, OAuthLoginActivity::class.java))
        }
    }
}
