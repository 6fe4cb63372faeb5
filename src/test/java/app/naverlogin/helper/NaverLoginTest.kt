/*
 * Exercises NaverLoginHelper and LogoutUtils, with the login library's activity run through
 * Robolectric. Each test clears the helper's singleton and runs AsyncTasks inline. The processor
 * records its calls into heard and answers with processed. logIn() completes a full login and then
 * clears heard. expireAccessToken() zeroes the stored expiry, so the next check must refresh the
 * token.
 */
package app.naverlogin.helper

import android.content.Context
import android.os.Looper
import android.webkit.CookieManager
import com.melvanor.LuciaMain
import com.nhn.android.naverlogin.OAuthLogin
import com.nhn.android.naverlogin.data.OAuthLoginState
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class NaverLoginTest {

    // The game's scripts hand in the activity the game runs in.
    private val context = Robolectric.buildActivity(LuciaMain::class.java).setup().get()
    private val heard = mutableListOf<String>()
    private var processed = true
    /**
     * Records each process call and answers with processed, so a test can make the after-login
     * step fail.
     */
    private val processor = object : AfterLoginProcessor {
        override fun process(callback: (Boolean) -> Unit) {
            heard += "process"
            callback(processed)
        }

        override fun onLogout() {
            heard += "logout"
        }
    }

    @Before
    fun setUp() {
        NaverLoginHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    /**
     * Runs queued main-looper work; init and token refresh need it before their callbacks are
     * heard.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun init() {
        NaverLoginHelper.init2(context, "id", "secret", processor) { heard += "init callback $it" }
        idle()
    }

    private fun logIn() {
        init()
        NaverLoginHelper.instance!!.checkLogin(context) { heard += "checkLogin $it" }
        // Without a valid login, checkLogin starts the login screen instead of answering.
        val login = shadowOf(context).nextStartedActivity
        assertEquals(OAuthLoginActivity::class.java.name, login.component!!.className)
        // Building the login activity from its intent completes the login.
        Robolectric.buildActivity(OAuthLoginActivity::class.java, login).setup()
        heard.clear()
    }

    private fun expireAccessToken() {
        // An expiry of 0 in the login library's preferences makes the stored access token count as
        // expired.
        context.getSharedPreferences("naver_oauth_login", Context.MODE_PRIVATE).edit().putLong("expires_at", 0).commit()
    }

    @Test
    fun checkLoginOpensTheLoginScreenThenRunsTheProcessor() {
        init()
        NaverLoginHelper.instance!!.checkLogin(context) { heard += "checkLogin $it" }
        // Nothing is reported until the login screen completes.
        assertEquals(emptyList<String>(), heard)
        Robolectric.buildActivity(OAuthLoginActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        // After login the processor runs first, then the init callback, then checkLogin's
        // callback, each with the processor's answer.
        assertEquals(listOf("process", "init callback true", "checkLogin true"), heard)
        assertEquals(OAuthLoginState.OK, OAuthLogin.getInstance().getState(context))
    }

    @Test
    fun aFailedProcessorIsReportedToTheCallers() {
        processed = false
        init()
        NaverLoginHelper.instance!!.checkLogin(context) { heard += "checkLogin $it" }
        Robolectric.buildActivity(OAuthLoginActivity::class.java, shadowOf(context).nextStartedActivity).setup()
        // The processor's false reaches both callbacks.
        assertEquals(listOf("process", "init callback false", "checkLogin false"), heard)
    }

    @Test
    fun checkLoginWhenLoggedInRefreshesWithoutTheLoginScreen() {
        logIn()
        expireAccessToken()
        NaverLoginHelper.instance!!.checkLogin(context) { heard += "checkLogin $it" }
        idle()
        // When already logged in, an expired token is refreshed without the login screen, and the
        // same three calls follow.
        assertNull(shadowOf(context).nextStartedActivity)
        assertEquals(listOf("process", "init callback true", "checkLogin true"), heard)
        assertEquals(OAuthLoginState.OK, OAuthLogin.getInstance().getState(context))
    }

    @Test
    fun refreshIfNeededRefreshesOnlyAnExpiredToken() {
        val answers = mutableListOf<Boolean>()
        init()
        LogoutUtils.instance.refreshIfNeeded(context) { answers += it }
        logIn()
        LogoutUtils.instance.refreshIfNeeded(context) { answers += it }
        expireAccessToken()
        LogoutUtils.instance.refreshIfNeeded(context) { answers += it }
        idle()
        // The answers are false before any login, false with a fresh token, and true once an
        // expired token is refreshed.
        assertEquals(listOf(false, false, true), answers)
        assertEquals(OAuthLoginState.OK, OAuthLogin.getInstance().getState(context))
    }

    @Test
    fun logoutEndsTheLoginAndClearsCookies() {
        // Before init2 has run, both calls throw IllegalStateException.
        assertThrows(IllegalStateException::class.java) { LogoutUtils.instance.logout2(context) }
        assertThrows(IllegalStateException::class.java) { LogoutUtils.instance.refreshIfNeeded(context) {} }
        logIn()
        // A cookie is set first so that its removal by logout2 can be checked.
        CookieManager.getInstance().setCookie("https://nid.naver.com", "session=1")
        LogoutUtils.instance.logout2(context)
        assertEquals(OAuthLoginState.NEED_LOGIN, OAuthLogin.getInstance().getState(context))
        assertFalse(CookieManager.getInstance().hasCookies())
        // The processor hears only onLogout.
        assertEquals(listOf("logout"), heard)
    }
}
