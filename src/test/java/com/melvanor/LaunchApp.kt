package com.melvanor

import android.app.Activity
import android.os.Looper
import app.jackpot.JackpotLogSendManager
import app.jackpot.JackpotLogger
import app.naverlogin.helper.AfterLoginProcessor
import app.naverlogin.helper.NaverLoginHelper
import com.nhn.android.naverlogin.ui.OAuthLoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as Android does: the manifest's launcher activity, created, started and resumed.
 * Given -Djackpot.server=scheme://host:port, it then does what the game's scripts do: sends an
 * event there at once and logs in with Naver through the login screen's stand-in.
 * Not a test (surefire's patterns skip it): the README's commands run it.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val type = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        println("${activity.javaClass.name} started")

        val server = System.getProperty("jackpot.server") ?: return
        JackpotLogger.init(activity, server, mapOf("device_id" to "example-device"))
        JackpotLogger().apply {
            events["scene"] = "lobby"
            events["target"] = "start_button"
            events["event_type"] = JackpotLogger.EventType.CLICK.value
        }.send(JackpotLogger.SendType.DIRECT)
        JackpotLogSendManager.executor.submit {}.get()
        println("event sent to $server")

        NaverLoginHelper.init2(activity, "example-client", "example-secret", object : AfterLoginProcessor {
            override fun process(callback: (Boolean) -> Unit) = callback(true)
            override fun onLogout() {}
        }, null)
        shadowOf(Looper.getMainLooper()).idle()
        NaverLoginHelper.instance!!.checkLogin(activity) { println("login result: $it") }
        Robolectric.buildActivity(OAuthLoginActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }
}
