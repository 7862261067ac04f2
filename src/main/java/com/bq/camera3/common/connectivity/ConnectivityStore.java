/*
 * Keeps the latest ConnectivityState and replaces it each time the dispatcher delivers an
 * UpdateConnectivityStateAction. init needs the dispatcher to be injected before it runs.
 */
package com.bq.camera3.common.connectivity;

import com.bq.camera3.flux.Store;
import com.bq.camera3.flux.StoreProperties;

public class ConnectivityStore extends Store<ConnectivityState> {

  @Override public StoreProperties properties() {
    return StoreProperties.AFTER_SESSION;
  }

  @Override public void init() {
    dispatcher.subscribe(UpdateConnectivityStateAction.class).subscribe(action -> {
      // Copies the current state and then overwrites all three flags, so the previous state object
      // stays unchanged for anyone still holding it.
      ConnectivityState newState = new ConnectivityState(state());
      newState.connected = action.connected;
      newState.usingWifi = action.connectedUsingWifi;
      newState.usingMobileData = action.connectedUsingMobileData;
      setState(newState);
    });
  }

  public static abstract class StoreModule {
    static Store<?> provideStore(ConnectivityStore module) {
      return module;
    }
  }
}
