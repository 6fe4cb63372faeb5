/*
 * Checks the launcher activity in four areas: that it reaches RESUMED as the Unity player's
 * current activity, how it requests permissions, the dialog that follows a denial, and how it
 * forwards activity and permission results to a registered IShareService. launch() starts
 * LuciaMain from the launcher intent. askAndDeny() requests two permissions, denies one and
 * returns the dialog that follows.
 */
package com.melvanor

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Looper
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.bytedance.ttgame.module.share.api.IShareService
import com.bytedance.ttgame.rocketapi.Rocket
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LuciaMainTest {

    /**
     * askAndDeny grants one of these and denies the other, which is enough to show the dialog.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    private fun launch(): LuciaMain {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(LuciaMain::class.java, intent).setup().get()
    }

    @Test
    fun launcherStartsLuciaMainAsTheCurrentActivity() {
        val activity = launch()
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity))
        // UnityPlayer.currentActivity is expected to point at the launched activity.
        assertSame(activity, UnityPlayer.currentActivity)
    }

    private fun askAndDeny(activity: LuciaMain): AlertDialog {
        // The static request takes, in order, the permissions, the dialog's message, the negative
        // button label and the positive button label.
        LuciaMain.MyRequestPremission2(permissions, "Needed to play", "Cancel", "Settings")
        val request = shadowOf(activity).lastRequestedPermission
        // The same code 10000 is passed back to onRequestPermissionsResult below.
        assertEquals(10000, request.requestCode)
        assertArrayEquals(permissions, request.requestedPermissions)
        // Takes any activity already started, so later nextStartedActivity checks see only what
        // the dialog's buttons start.
        shadowOf(activity).nextStartedActivity
        // One denied permission is enough to raise the dialog.
        activity.onRequestPermissionsResult(10000, permissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Needed to play", shadowOf(dialog).message)
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        return dialog
    }

    @Test
    fun deniedPermissionOffersTheAppsSettings() {
        val activity = launch()
        val dialog = askAndDeny(activity)
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // The positive button opens the details settings for the app's own package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals(Uri.parse("package:com.albevia.ygg.g"), settings.data)
    }

    @Test
    fun cancelOnlyClosesTheDialogAndAllGrantedShowsNone() {
        val activity = launch()
        val dialog = askAndDeny(activity)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        // Clears the recorded dialogs, so a null below means no dialog was shown when all
        // permissions are granted.
        ShadowAlertDialog.reset()
        activity.onRequestPermissionsResult(10000, permissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun shareResultsReachTheShareServiceWhenOneIsRegistered() {
        val activity = launch()
        val request = Intent("share")
        val data = Intent("shared")
        // Results for code 7 are delivered with no IShareService registered; the test passes if
        // neither call throws.
        activity.startActivityForResult(request, 7)
        // Without a share service both results pass without error.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        activity.onRequestPermissionsResult(7, permissions, intArrayOf(PERMISSION_GRANTED))

        val heard = mutableListOf<String>()
        // Registering a component by its type in Rocket's registry is expected to make the
        // activity forward both results to it.
        Rocket.getInstance().registerComponent(IShareService::class.java, object : IShareService {
            override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
                heard += "permissions $requestCode ${grantResults.toList()}"
            }

            override fun handleShareResultOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                heard += "result $requestCode $resultCode ${data?.action}"
            }
        })
        activity.startActivityForResult(request, 7)
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data)
        activity.onRequestPermissionsResult(7, permissions, intArrayOf(PERMISSION_GRANTED))
        // The activity result comes first, with its code, result and data action. The permission
        // result follows with 0, the value of PERMISSION_GRANTED.
        assertEquals(listOf("result 7 ${Activity.RESULT_OK} shared", "permissions 7 [0]"), heard)
    }
}
