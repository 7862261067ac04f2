package com.bq.camera3.flux;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.PublishProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

import org.reactivestreams.Publisher;

/**
 * Stores maintain state, providing reactive functionality that other
 * objects can depend on.
 * <p>
 * A store is composed by:
 * <ul>
 * <li>a state object (an instance of S) to hold application state.</li>
 * <li>a publish Flowable that can be used to notify subscribers of state changes.</li>
 * <li>an initialization method.</li>
 * </ul>
 *
 * @param <S> the type of the state object of this store.
 */
public abstract class Store<S> {

  protected Dispatcher dispatcher;

  private final PublishProcessor<S> processor = PublishProcessor.create();
  private S state;
  private final CompositeDisposable compositeDisposable = new CompositeDisposable();
  /**
   * Runs during field initialization, before the subclass constructor body, so overrides must not
   * read subclass fields.
   */
  private final StoreProperties properties = createProperties();

  /**
   * Override to change the properties of a store.
   */
  protected StoreProperties createProperties() {
    return StoreProperties.DEFAULT_PROPS;
  }

  /**
   * Override to provide an initial state. The default implementation creates a
   * new instance of the generic state object by using reflection and assumes it
   * has a default non-arguments constructor.
   */
  protected S initialState() {
    try {
      @SuppressWarnings("unchecked")
      Class<S> stateClass = (Class<S>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
      Constructor<S> ctor = stateClass.getDeclaredConstructor();
      ctor.setAccessible(true);
      return ctor.newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Missing default no-args constructor for the state", e);
    }
  }

  /**
   * @return a {@link Flowable} that can be used to subscribe to changes of the store's state.
   * Any new subscriber will receive the state object on subscription.
   */
  public Flowable<S> flowable() {
    // Each subscriber first gets the current state, generated if needed, and then live updates
    // from the processor.
    return processor.startWith((Publisher<S>) subscriber -> {
      subscriber.onNext(state());
      subscriber.onComplete();
    });
  }

  @SuppressWarnings("unchecked")
  public Flowable<Object> genericFlowable() {
    return flowable().cast(Object.class);
  }

  /**
   * @return the same {@link Flowable} returned by {@link Store#flowable} but without generating
   * the initial state. It's assumed the user already knows what it is and wants to subscribe to state
   * changes only from there on.
   */
  public Flowable<S> publishFlowable() {
    return processor;
  }

  /**
   * Returns the current state of the store.
   * A default will be generated calling the {@code initialState()} method
   * if the state has not been explicitly set before, perhaps using {@code setState()}.
   *
   * @return current state or a default generated state
   */
  public final S state() {
    // Lazy creation: the first read builds the initial state and also emits it to subscribers.
    if (state == null) {
      setState(initialState());
    }
    return state;
  }

  /**
   * Returns the properties of this store.
   *
   * @return the properties
   */
  public StoreProperties properties() {
    return properties;
  }

  /**
   * Initializes the store.
   */
  public abstract void init();

  protected final void setState(S state) {
    setStateUnsafe(state);
  }

  protected final void setStateUnsafe(S state) {
    // State must be non-null. An equal state is dropped, so subscribers see only real changes.
    if (!state.equals(this.state)) {
      this.state = state;
      processor.onNext(this.state);
    }
  }

  /**
   * Adds a subscription to the composite of subscriptions that will
   * be disposed when {@link #dispose()} is called.
   */
  protected final void track(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  protected final void dispose() {
    // A disposed composite disposes anything tracked later at once, so a store cannot track again
    // after this.
    compositeDisposable.dispose();
  }

  public final void setTestState(final S state) {
    setStateUnsafe(state);
  }

  /**
   * Emits only when the fresh initial state differs from the current one.
   */
  public final void resetState() {
    setState(initialState());
  }

  public final void untrackSubscriptions() {
    dispose();
  }
}
