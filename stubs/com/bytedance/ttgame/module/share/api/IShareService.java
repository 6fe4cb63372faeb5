/* Stand-in for the Rocket SDK's share component: the two calls the activity hands results to. */
package com.bytedance.ttgame.module.share.api;

import android.app.Activity;
import android.content.Intent;

public interface IShareService {

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data);
}
