/*
 * Watches Android connectivity broadcasts for the life of the activity and turns each one into an
 * UpdateConnectivityStateAction dispatched on the UI thread. The receiver is built in the
 * constructor, registered in onCreate and unregistered in onDestroy, so those two calls must come
 * in pairs. On every broadcast the three flags are computed by querying ConnectivityManager again
 * rather than by reading the intent's extras.
 */
package com.bq.camera3.common.connectivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;

public class ConnectivityPlugin extends SimplePlugin {

  private final ConnectivityManager connectivityManager;
  private final BroadcastReceiver connectivityReceiver;

  public ConnectivityPlugin(Activity activity) {
    connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(
        Context.CONNECTIVITY_SERVICE);
    connectivityReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Each flag queries the active network on its own, so one broadcast makes up to five
        // lookups, and the flags can disagree if the network changes in between.
        dispatcher.dispatchOnUi(
            new UpdateConnectivityStateAction(isConnected(), isUsingWifi(), isUsingMobileData()));
      }
    };
  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);
    activity.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  private boolean isConnected() {
    // When no ConnectivityManager is available, every flag reads false.
    if (connectivityManager == null) {
      return false;
    }
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  private boolean isUsingWifi() {
    // isConnected runs first and short-circuits, so getActiveNetworkInfo is only dereferenced
    // after a null check. The second query is null-checked as well, since the network can change.
    NetworkInfo networkInfo = isConnected() ? connectivityManager.getActiveNetworkInfo() : null;
    return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
  }

  private boolean isUsingMobileData() {
    // Same pattern as isUsingWifi but matches TYPE_MOBILE; on a connection of any other type,
    // connected is true while both the wifi and mobile flags stay false.
    NetworkInfo networkInfo = isConnected() ? connectivityManager.getActiveNetworkInfo() : null;
    return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // unregisterReceiver throws IllegalArgumentException if the receiver was never registered in
    // onCreate.
    activity.unregisterReceiver(connectivityReceiver);
  }

  public static abstract class PluginModule {
    /**
     * Returns the same instance typed as Plugin; PluginFactory calls this.
     */
    static Plugin providePlugin(ConnectivityPlugin module) {
      return module;
    }
  }
}
