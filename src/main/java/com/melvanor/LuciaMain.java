/*
 * Lets Unity code request Android runtime permissions and, when any is denied, shows a dialog that
 * can open the app's settings page. Unity calls the static entry, which finds the current
 * activity; the instance method saves the dialog texts and then requests with a fixed code. The
 * result callback checks that code: its own requests get the all-granted check, while other codes
 * and every activity result go to the share service that Rocket supplies. The saved texts are read
 * when the result arrives, so they must be set before each request.
 */
package com.melvanor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.rocketapi.Rocket;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Calendar;

public class LuciaMain extends UnityPlayerActivity {

    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    private Calendar RocketCn;
    public String content = "";
    public String cancelStr = "";
    public String OkStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    
    /**
     * The current Unity activity must be a LuciaMain or the cast throws; a null activity makes the
     * call do nothing.
     */
    public static void MyRequestPremission2(String[] permissions,String msg,String cancelText,String okText)
    {
        LuciaMain callActivity = (LuciaMain)UnityPlayer.currentActivity;
        if(callActivity != null){
            callActivity.MyRequestPremission(permissions,msg,cancelText,okText);
        }
    }

    /**
     * The texts are kept for the result callback, which builds the dialog from them: msg is the
     * message, cancelText the cancel label, okText the OK label.
     */
    public void MyRequestPremission(String[] permissions,String msg,String cancelText,String okText) {
        // Saved first because the denial dialog is built later, inside the result callback.
        this.content = msg;
        this.cancelStr = cancelText;
        this.OkStr = okText;
        // The fixed code lets the result callback tell these requests apart from the share
        // service's.
        ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("Unity ","onRequestPermissionsResult ");
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            Log.d("Unity ","onRequestPermissionsResult  2");
            boolean isAllGranted = true;            //是否全部授权

            // 判断是否所有的权限都已经授予
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            // A single denial is enough to show the dialog.
            if (!isAllGranted) {
                Log.d("Unity ","onRequestPermissionsResult  not AllGranted");
                openAppDetails();
            } else {
                Log.d("Unity ","onRequestPermissionsResult  isAllGranted");
            }
        }else {
            // Results for any other request code are passed on only when Rocket returns a share
            // service; otherwise they are dropped.
            IShareService shareService =
                    Rocket.getInstance().getComponent(IShareService.class);
            if (shareService != null) {
                shareService.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on with no request-code check.
        IShareService shareService =
                Rocket.getInstance().getComponent(IShareService.class);
        if (shareService != null) {
            shareService.handleShareResultOnActivityResult(requestCode, resultCode, data);
        }
    }

    private void openAppDetails() {
        try {
            // The message and button labels come from the texts saved by the last request.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.content);
            builder.setPositiveButton(this.OkStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");

                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The "package:" URI with this app's name picks this app's details page in the
                    // settings screen.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The settings screen is not kept in the back stack or recents once the user
                    // leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
            });
                    // With a null listener, the cancel button only closes the dialog.
                    builder.setNegativeButton(cancelStr, null);
            builder.show();
        } finally {
            Log.e("Unity","openAppDetails error");
        }
    }
}
