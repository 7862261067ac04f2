/*
 * Exercises Dispatcher alone, without the app: delivery by action type including subtypes,
 * unsubscribing, ordering by priority, the interceptor chain and the main-thread dispatch
 * variants. The small marker types below give it a supertype, a subtype and two unrelated actions.
 * JUnit makes a new test instance per method, so each test gets a fresh dispatcher with no
 * subscribers or interceptors.
 */
package com.bq.camera3.flux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.disposables.Disposable;
import io.reactivex.subscribers.TestSubscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

  /**
   * Marked is a supertype that MarkedAction implements, so subscribing to Marked checks delivery
   * to subtypes; Plain and Other are unrelated to it.
   */
  interface Marked extends Action {}

  static class Plain implements Action {}

  static class MarkedAction implements Marked {}

  static class Other implements Action {}

  private final Dispatcher dispatcher = new Dispatcher();

  @Test
  public void subscribersGetTheActionsOfTheirTypeAndItsSubtypes() {
    // The Flowable form of subscribe lets the test count deliveries with TestSubscriber, while the
    // consumer form below returns a Disposable.
    TestSubscriber<Marked> marked = dispatcher.subscribe(Marked.class).test();
    TestSubscriber<Action> all = dispatcher.subscribe(Action.class).test();
    List<Plain> plain = new ArrayList<>();
    Disposable disposable = dispatcher.subscribe(Plain.class, plain::add);

    dispatcher.dispatch(new MarkedAction());
    dispatcher.dispatch(new Plain());
    dispatcher.dispatch(new Other());

    marked.assertValueCount(1);
    // A subscriber to Action receives all three actions, because every action is a subtype of it.
    all.assertValueCount(3);
    assertEquals(1, plain.size());

    // After dispose and cancel, neither subscriber receives anything, so both counts stay where
    // they were.
    disposable.dispose();
    marked.cancel();
    dispatcher.dispatch(new Plain());
    dispatcher.dispatch(new MarkedAction());
    assertEquals(1, plain.size());
    marked.assertValueCount(1);
  }

  @Test
  public void lowerPriorityRunsFirstAndEqualPrioritiesKeepTheirOrder() {
    List<String> order = new ArrayList<>();
    // Five subscribers with mixed priorities: lower numbers run first, default-priority ones fall
    // between 25 and 100, and ties keep the order they were added in.
    dispatcher.subscribe(Plain.class, a -> order.add("default-1"));
    // The Flowable form also takes a priority and sorts the same way as the consumer form.
    dispatcher.subscribe(100, Plain.class).subscribe(a -> order.add("100"));
    dispatcher.subscribe(5, Plain.class, a -> order.add("5"));
    dispatcher.subscribe(Plain.class, a -> order.add("default-2"));
    dispatcher.subscribe(25, Plain.class, a -> order.add("25"));

    dispatcher.dispatch(new Plain());

    assertEquals(Arrays.asList("5", "25", "default-1", "default-2", "100"), order);
  }

  @Test
  public void interceptorsPassOnReplaceOrStopAnAction() {
    List<String> order = new ArrayList<>();
    List<Action> received = new ArrayList<>();
    dispatcher.subscribe(Action.class, received::add);
    // Interceptors run in the order they were added, and each passes the action on by calling
    // chain.proceed.
    dispatcher.addInterceptor((action, chain) -> {
      order.add("first");
      return chain.proceed(action);
    });
    dispatcher.addInterceptor((action, chain) -> {
      order.add("second");
      if (action instanceof Other) {
        return action; // stopped: the subscribers never see it
      }
      // The action handed to proceed is the one that goes on, so a Plain dispatch reaches the
      // subscribers as a MarkedAction.
      return chain.proceed(action instanceof Plain ? new MarkedAction() : action);
    });

    dispatcher.dispatch(new Plain());
    dispatcher.dispatch(new Other());

    // Both dispatches pass through both interceptors, but only the replaced Plain action reaches
    // the subscriber.
    assertEquals(Arrays.asList("first", "second", "first", "second"), order);
    assertEquals(1, received.size());
    assertTrue(received.get(0) instanceof MarkedAction);
  }

  @Test
  public void uiDispatchRunsOnTheMainThread() throws Exception {
    List<String> threads = new ArrayList<>();
    dispatcher.subscribe(Plain.class, a -> threads.add(Thread.currentThread().getName()));
    String main = Thread.currentThread().getName();

    // dispatchOnUi only posts to the main looper, which Robolectric runs only when told, so
    // nothing is delivered until idle.
    dispatcher.dispatchOnUi(new Plain());
    assertTrue(threads.isEmpty());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList(main), threads);

    // Called on the main thread, dispatchOnUiSync delivers before it returns, with no looper run.
    dispatcher.dispatchOnUiSync(new Plain());
    assertEquals(2, threads.size());

    List<String> order = new ArrayList<>();
    dispatcher.subscribe(Other.class, a -> order.add("front"));
    dispatcher.subscribe(MarkedAction.class, a -> order.add("queued"));
    dispatcher.dispatchOnUi(new MarkedAction());
    // Posted second but put at the front of the queue, Other is delivered before the MarkedAction
    // posted before it.
    dispatcher.dispatchOnUiAtFrontOfQueue(new Other());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("front", "queued"), order);

    // From a worker thread, dispatchOnUiSync blocks until the main thread has delivered; the loop
    // keeps idling the main looper so the posted delivery runs and the worker can finish.
    Thread worker = new Thread(() -> dispatcher.dispatchOnUiSync(new Plain()), "worker");
    worker.start();
    while (worker.isAlive()) {
      shadowOf(Looper.getMainLooper()).idle();
      worker.join(10);
    }
    // All three Plain deliveries, including the one from the worker, ran on the test's main
    // thread.
    assertEquals(Arrays.asList(main, main, main), threads);
  }
}
