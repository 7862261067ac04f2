/*
 * Holds three mutable connectivity flags, all false after default construction, with a copy
 * constructor and a readable toString.
 */
package com.bq.camera3.common.connectivity;

/**
 * Store state object.
 */
public class ConnectivityState {

  public boolean connected;
  public boolean usingWifi;
  public boolean usingMobileData;

  public ConnectivityState() {
  }

  /**
   * Copies field by field, so the store can change a new instance without touching the state it
   * replaces; state must not be null.
   */
  public ConnectivityState(ConnectivityState state) {
    connected = state.connected;
    usingWifi = state.usingWifi;
    usingMobileData = state.usingMobileData;
  }

  @Override public String toString() {
    return "ConnectivityState{" + "connected=" + connected + ", usingWifi=" + usingWifi +
        ", usingMobileData=" + usingMobileData + '}';
  }
}
