// Stands in for the internet-availability library's checker (not served by any registry): it follows the
// networks with internet that ConnectivityManager reports and tells the listeners, on the main thread, when
// the device goes from none to some or back.
package com.treebo.internetavailabilitychecker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InternetAvailabilityChecker {

    private static InternetAvailabilityChecker instance;

    private final List<InternetConnectivityListener> listeners = new ArrayList<>();
    private final Set<Network> networks = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private InternetAvailabilityChecker(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivityManager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                mainHandler.post(() -> update(network, true));
            }

            @Override
            public void onLost(Network network) {
                mainHandler.post(() -> update(network, false));
            }
        });
    }

    private void update(Network network, boolean available) {
        boolean wasConnected = !networks.isEmpty();
        if (available) networks.add(network);
        else networks.remove(network);
        boolean isConnected = !networks.isEmpty();
        if (isConnected != wasConnected) {
            for (InternetConnectivityListener listener : new ArrayList<>(listeners)) {
                listener.onInternetConnectivityChanged(isConnected);
            }
        }
    }

    public static InternetAvailabilityChecker init(Context context) {
        if (instance == null) instance = new InternetAvailabilityChecker(context);
        return instance;
    }

    public static InternetAvailabilityChecker getInstance() {
        if (instance == null) throw new IllegalStateException("Call init(Context) first");
        return instance;
    }

    public void addInternetConnectivityListener(InternetConnectivityListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAllInternetConnectivityChangeListeners() {
        listeners.clear();
    }
}
