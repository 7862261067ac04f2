package com.bq.camera3.flux;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

/**
 * Flux related utility methods that don't fit elsewhere.
 */

public class FluxUtil {

  /**
   * Returns a flowable that emits a store each time any of the given stores emits a state. The stores signals are not combined or
   * processed in any way.
   */
  public static Flowable<Store<?>> combined(List<Store<?>> stores) {
    Flowable<Store<?>> combined = stores.get(0).flowable().map((Function<Object, Store<?>>) s -> stores.get(0));
    for (int i = 1; i < stores.size(); i++) {
      // A copy of the loop index is needed because the lambda can only capture effectively final
      // values.
      final int idx = i;
      combined = combined.mergeWith(stores.get(i).flowable().map((Function<Object, Store<?>>) s -> stores.get(idx)));
    }
    return combined;
  }

  public static Flowable<Store<?>> combined(Store<?>... stores) {
    return combined(Arrays.asList(stores));
  }

  /**
   * Initializes the given stores.
   */
  public static void initStores(final Dispatcher dispatcher, final List<Store<?>> stores) {
    long startTime = System.currentTimeMillis();
    stores.sort(Comparator.comparingInt(s -> s.properties().initOrder));
    long[] initTimes = new long[stores.size()];
    for (Store<?> store : stores) {
      store.dispatcher = dispatcher;
    }
    // Every store gets its dispatcher before any of them is initialized.
    for (int i = 0; i < stores.size(); i++) {
      long storeStartTime = System.currentTimeMillis();
      stores.get(i).init();
      // Triggers the generation of the initial state.
      stores.get(i).state();
      long storeInitTime = System.currentTimeMillis() - storeStartTime;
      // The per-store times are only accumulated here; only the total is logged.
      initTimes[i] += storeInitTime;
    }
    long totalTime = System.currentTimeMillis() - startTime;
    Timber.d("Application with %d stores loaded in %d ms", stores.size(), totalTime);
  }
}
