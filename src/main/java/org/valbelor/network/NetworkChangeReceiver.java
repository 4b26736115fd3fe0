package org.valbelor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Observable;

/**
 * Receives connectivity changes and, when the network is available, notifies the observers of
 * getObservable(). Observers get no argument in update().
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final NetworkObservable observable = new NetworkObservable();

    /**
     * One Observable for the whole process.
     */
    public static Observable getObservable() {
        return observable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            observable.connectionAvailable();
        }
    }

    /**
     * Observable.setChanged is protected, so this subclass exposes it.
     */
    private static class NetworkObservable extends Observable {
        void connectionAvailable() {
            setChanged();
            notifyObservers();
        }
    }
}
