/*
 * Ends the Naver OAuth session and clears WebView cookies on logout, and refreshes the access
 * token when the SDK reports that one is needed. Both methods require NaverLoginHelper to be set
 * up first and throw IllegalStateException otherwise. Because init2 posts its setup to the main
 * looper, calling them right after init2 can still throw. A refresh runs through TokenRefreshTask,
 * whose string result goes to RefreshCallback, which runs the shared login handler's success path
 * before answering the caller.
 */
package app.naverlogin.helper

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState

object LogoutUtils {
    val instance = Logout()

    class Logout {
        fun logout2(context: Context) {
            if (NaverLoginHelper.instance == null) {
                throw IllegalStateException("Not Initialized NaverLogin")
            }

            OAuthLogin.getInstance().logout(context)
            // Android 5.1 and later remove and flush cookies through CookieManager directly; older
            // versions wrap the removal in CookieSyncManager start, stop and sync calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            } else {
                val cookieSyncManager = CookieSyncManager.createInstance(context)
                cookieSyncManager.startSync()
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookie()
                cookieManager.removeSessionCookie()
                cookieSyncManager.stopSync()
                cookieSyncManager.sync()
            }
            // Lets the processor drop its own login state once the SDK session and cookies are
            // gone.
            NaverLoginHelper.loginHandler.processor?.onLogout()
            NaverLoginHelper.loginHandler.run(false)
        }

        fun refreshIfNeeded(context: Context, callback: (Boolean) -> Unit) {
            val helper = NaverLoginHelper.instance
                ?: throw IllegalStateException("Not Initialized NaverLogin")
            if (OAuthLoginState.NEED_REFRESH_TOKEN == OAuthLogin.getInstance()
                    .getState(context)
            ) {
                val adapter = CallbackAdapter(callback)
                val refreshToken = OAuthLogin.getInstance().getRefreshToken(context)
                // Without a stored refresh token no refresh is attempted, and the caller gets
                // false at once.
                if (refreshToken.isNullOrEmpty()) {
                    adapter(false)
                } else {
                    val refreshCallback = RefreshCallback(helper, adapter)
                    NaverLoginHelper.TokenRefreshTask(context, refreshCallback).execute()
                }
            } else {
                // Any state other than NEED_REFRESH_TOKEN, including OK, reports false without
                // refreshing.
                callback(false)
            }
        }
    }
}
