/*
 * Carries the three connectivity flags from the receiver in ConnectivityPlugin to
 * ConnectivityStore, which copies them into a new state.
 */
package com.bq.camera3.common.connectivity;

import com.bq.camera3.flux.Action;

class UpdateConnectivityStateAction implements Action {

  /**
   * The fields are package-private and mutable, and ConnectivityStore reads them directly by name.
   */
  boolean connected;
  boolean connectedUsingWifi;
  boolean connectedUsingMobileData;

  /**
   * The no-argument form leaves every flag false.
   */
  UpdateConnectivityStateAction() {
  }

  UpdateConnectivityStateAction(boolean connected, boolean connectedUsingWifi, boolean connectedUsingMobileData) {
    this.connected = connected;
    this.connectedUsingWifi = connectedUsingWifi;
    this.connectedUsingMobileData = connectedUsingMobileData;
  }

  @Override public String toString() {
    return "UpdateConnectivityStateAction{" + "connected=" + connected + ", connectedUsingWifi=" + connectedUsingWifi +
        ", connectedUsingMobileData=" + connectedUsingMobileData + "}";
  }
}
