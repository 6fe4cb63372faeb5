/* Stand-in for the Naver login SDK's login screen: with the SDK initialised it logs the user in at
 * once, reports the result to OAuthLogin.mOAuthLoginHandler and finishes. */
package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.os.Bundle;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OAuthLogin login = OAuthLogin.getInstance();
        boolean success = login.getState(this) != OAuthLoginState.NEED_INIT;
        if (success) {
            login.issueTokens(this);
        }
        OAuthLoginHandler handler = OAuthLogin.mOAuthLoginHandler;
        if (handler != null) {
            handler.run(success);
        }
        finish();
    }
}
