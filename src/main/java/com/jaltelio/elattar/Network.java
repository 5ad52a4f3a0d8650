/*
 * Reports whether the device has a usable network by asking the ConnectivityManager for the active
 * network, with isOffline as the plain negation of isOnline.
 */
package com.jaltelio.elattar;

import android.content.Context;
import android.net.ConnectivityManager;

public class Network {

    private Context context;

    public Network(Context context) {
        this.context = context;
    }

    public boolean isOnline(){
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network yields false rather than a null dereference below.
        if (connectivityManager.getActiveNetworkInfo() == null)
            return connected;
        connected = connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        return connected;
    }

    public boolean isOffline(){
        return !isOnline();
    }

}
