/*
 * Sends actions synchronously through a chain of interceptors, then to subscribers kept in one
 * list sorted by priority. A Consumer subscription is registered at once and removed by the
 * returned Disposable. A Flowable subscription registers a new subscriber each time the Flowable
 * is subscribed and removes it on cancel. The dispatchOnUi variants only change the thread and
 * timing, by posting dispatch to the main Looper.
 */
package com.bq.camera3.flux;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Hands every action through the interceptors, in the order they were added, and then to the
 * subscribers whose class the action is an instance of. Subscribers run in priority order, the
 * lowest number first; equal priorities keep the order of subscription.
 */
public class Dispatcher {

  /**
   * The priority of a subscription that names none.
   */
  public static final int DEFAULT_PRIORITY = 50;

  /**
   * Copy-on-write lists: a dispatch loops over a snapshot, so subscribing or disposing inside a
   * subscriber affects only later dispatches.
   */
  private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
  private final List<Subscriber<?>> subscribers = new CopyOnWriteArrayList<>();
  private final Handler uiHandler = new Handler(Looper.getMainLooper());

  /**
   * Dispatches the action on the calling thread.
   */
  public void dispatch(Action action) {
    proceed(action, 0);
  }

  /**
   * Dispatches the action later on the main thread.
   */
  public void dispatchOnUi(Action action) {
    uiHandler.post(() -> dispatch(action));
  }

  /**
   * Dispatches the action on the main thread ahead of everything else waiting there.
   */
  public void dispatchOnUiAtFrontOfQueue(Action action) {
    uiHandler.postAtFrontOfQueue(() -> dispatch(action));
  }

  /**
   * Dispatches the action on the main thread and returns once its subscribers have run.
   */
  public void dispatchOnUiSync(Action action) {
    // On the main thread the action runs directly, because posting and then waiting would block
    // the very thread that has to run the post.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      dispatch(action);
      return;
    }
    CountDownLatch done = new CountDownLatch(1);
    uiHandler.post(() -> {
      try {
        dispatch(action);
      } finally {
        // Counting down in finally releases the waiting caller even when a subscriber throws.
        done.countDown();
      }
    });
    try {
      done.await();
    } catch (InterruptedException e) {
      // On interrupt the flag is restored and the call returns without waiting; the posted
      // dispatch still runs later.
      Thread.currentThread().interrupt();
    }
  }

  public void addInterceptor(Interceptor interceptor) {
    interceptors.add(interceptor);
  }

  public <T> Flowable<T> subscribe(Class<T> type) {
    return subscribe(DEFAULT_PRIORITY, type);
  }

  public <T> Flowable<T> subscribe(int priority, Class<T> type) {
    return Flowable.create(emitter -> {
      Subscriber<T> subscriber = new Subscriber<>(priority, type, emitter::onNext);
      add(subscriber);
      // Removal on cancel ends delivery to this subscription. BUFFER queues actions the downstream
      // has not requested yet.
      emitter.setCancellable(() -> subscribers.remove(subscriber));
    }, BackpressureStrategy.BUFFER);
  }

  public <T> Disposable subscribe(Class<T> type, Consumer<? super T> consumer) {
    return subscribe(DEFAULT_PRIORITY, type, consumer);
  }

  public <T> Disposable subscribe(int priority, Class<T> type, Consumer<? super T> consumer) {
    Subscriber<T> subscriber = new Subscriber<>(priority, type, consumer);
    add(subscriber);
    return Disposables.fromAction(() -> subscribers.remove(subscriber));
  }

  private synchronized void add(Subscriber<?> subscriber) {
    // Finds the first subscriber with a higher priority number. For example, priorities 10, 50,
    // 50, 90 and a new 50 give index 3, after the existing 50s.
    int index = 0;
    while (index < subscribers.size() && subscribers.get(index).priority <= subscriber.priority) {
      index++;
    }
    subscribers.add(index, subscriber);
  }

  private Action proceed(Action action, int index) {
    if (index < interceptors.size()) {
      // Each interceptor receives the action and a continuation that resumes at the next
      // interceptor with whatever action is passed to it.
      return interceptors.get(index).proceed(action, next -> proceed(next, index + 1));
    }
    for (Subscriber<?> subscriber : subscribers) {
      subscriber.offer(action);
    }
    return action;
  }

  private static final class Subscriber<T> {
    final int priority;
    final Class<T> type;
    final Consumer<? super T> consumer;

    Subscriber(int priority, Class<T> type, Consumer<? super T> consumer) {
      this.priority = priority;
      this.type = type;
      this.consumer = consumer;
    }

    void offer(Action action) {
      if (type.isInstance(action)) {
        try {
          consumer.accept(type.cast(action));
        } catch (Throwable e) {
          // Exceptions.propagate rethrows a RuntimeException or Error as is and wraps other
          // throwables. The exception leaves the dispatch loop, so later subscribers miss that
          // action.
          throw Exceptions.propagate(e);
        }
      }
    }
  }
}
