/*
 * Tests Store's state streams with a small counter store: flowable gives the current state and
 * then each change, publishFlowable gives only the changes, and setting a state equal to the
 * current one emits nothing. It also checks that FluxUtil.initStores gives every store the
 * dispatcher and calls init in the order of their priority, whatever order the list has.
 */
package com.bq.camera3.flux;

import static org.junit.Assert.assertEquals;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

  /**
   * Equality by value lets the assertions compare freshly made counters with the ones the store
   * emits.
   */
  public static class Counter {
    final int value;

    /**
     * The store reads 0 before any set, the value this constructor gives.
     */
    public Counter() {
      this(0);
    }

    Counter(int value) {
      this.value = value;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Counter && ((Counter) o).value == value;
    }

    @Override
    public int hashCode() {
      return value;
    }
  }

  /**
   * set is the test's only way to change the state; init has nothing to set up.
   */
  static class CounterStore extends Store<Counter> {
    @Override
    public void init() {
    }

    void set(int value) {
      setState(new Counter(value));
    }
  }

  @Test
  public void newSubscribersGetTheCurrentStateThenOnlyRealChanges() {
    CounterStore store = new CounterStore();
    assertEquals(0, store.state().value);

    TestSubscriber<Counter> states = store.flowable().test();
    TestSubscriber<Counter> changes = store.publishFlowable().test();
    // Setting 0 when the state is already 0 emits nothing, and the second set(1) emits nothing
    // either.
    store.set(0);
    store.set(1);
    store.set(1);
    store.set(2);

    // flowable starts with the current Counter(0) and then adds only the real changes, 1 and 2.
    states.assertValues(new Counter(0), new Counter(1), new Counter(2));
    changes.assertValues(new Counter(1), new Counter(2));
    // A subscriber that joins late gets only the latest state, not the history.
    store.flowable().test().assertValuesOnly(new Counter(2));
  }

  @Test
  public void initStoresFollowsTheInitOrderAndGivesEveryStoreTheDispatcher() {
    StringBuilder order = new StringBuilder();
    Dispatcher dispatcher = new Dispatcher();
    class Named extends CounterStore {
      final String name;
      final int initOrder;

      Named(String name, int initOrder) {
        this.name = name;
        this.initOrder = initOrder;
      }

      @Override
      public StoreProperties properties() {
        // Each store's init priority comes from the value it was constructed with.
        return new StoreProperties(initOrder, false);
      }

      @Override
      protected Counter initialState() {
        return new Counter();
      }

      @Override
      public void init() {
        // The dispatcher must already be set when init runs.
        assertEquals(dispatcher, this.dispatcher);
        order.append(name);
      }
    }
    // The list is in the order b, a, c; initStores runs HIGH, DEFAULT and LOW priority in that
    // order, which gives "abc".
    java.util.List<Store<?>> stores = new java.util.ArrayList<>(java.util.Arrays.asList(
        new Named("b", StoreProperties.DEFAULT_PRIORITY), new Named("a", StoreProperties.HIGH_PRIORITY),
        new Named("c", StoreProperties.LOW_PRIORITY)));
    FluxUtil.initStores(dispatcher, stores);
    assertEquals("abc", order.toString());
  }
}
