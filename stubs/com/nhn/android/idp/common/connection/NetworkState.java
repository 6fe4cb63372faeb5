/* Stand-in for the Naver login SDK's connectivity check. */
package com.nhn.android.idp.common.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

    /** Told whether to go on once the user has dealt with a missing connection. */
    public interface RetryListener {
        void onResult(boolean retry);
    }

    /** True when the device reports a connected network. */
    public static boolean checkConnectivity(Context context, boolean showDialog, RetryListener listener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
