/* Stand-in for the Naver login SDK (a sign-in service, not rebuilt here). It keeps the client and
 * the tokens in the app's preferences and issues tokens itself: no Naver server is asked. */
package com.nhn.android.naverlogin;

import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.util.UUID;

public class OAuthLogin {

    static final String PREFS = "naver_oauth_login";
    static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    /** The login screen reports its result here. */
    public static OAuthLoginHandler mOAuthLoginHandler;

    private static final OAuthLogin INSTANCE = new OAuthLogin();

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        prefs(context).edit().putString("client_id", clientId).apply();
    }

    /** The stand-in's login screen has no custom tab to re-authenticate in. */
    public void setCustomTabReAuth(boolean customTabReAuth) {
    }

    public OAuthLoginState getState(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("client_id", null) == null) {
            return OAuthLoginState.NEED_INIT;
        }
        if (prefs.getString("access_token", null) != null
                && prefs.getLong("expires_at", 0) > System.currentTimeMillis()) {
            return OAuthLoginState.OK;
        }
        return getRefreshToken(context) == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.NEED_REFRESH_TOKEN;
    }

    public String getRefreshToken(Context context) {
        return prefs(context).getString("refresh_token", null);
    }

    /** Issues a new access token for the refresh token; null when there is none to refresh. */
    public String refreshAccessToken(Context context) {
        if (getState(context) == OAuthLoginState.NEED_INIT || getRefreshToken(context) == null) {
            return null;
        }
        String accessToken = UUID.randomUUID().toString();
        prefs(context).edit()
                .putString("access_token", accessToken)
                .putLong("expires_at", System.currentTimeMillis() + TOKEN_LIFETIME_MS)
                .commit();
        return accessToken;
    }

    /** Called by the login screen: an access token that lives an hour, and a refresh token. */
    public void issueTokens(Context context) {
        prefs(context).edit().putString("refresh_token", UUID.randomUUID().toString()).commit();
        refreshAccessToken(context);
    }

    public void logout(Context context) {
        prefs(context).edit().remove("access_token").remove("expires_at").remove("refresh_token").commit();
    }
}
