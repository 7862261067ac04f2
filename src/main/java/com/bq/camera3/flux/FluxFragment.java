package com.bq.camera3.flux;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bq.camera3.common.MainActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base fragment that obtains the dispatcher and tracks subscriptions.
 */
public class FluxFragment extends Fragment {
  protected Dispatcher dispatcher;
  private final CompositeDisposable compositeDisposable = new CompositeDisposable();

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires the host activity to be MainActivity; any other host throws ClassCastException
    // here.
    dispatcher = ((MainActivity) getActivity()).getAppComponent().getDispatcher();
  }

  /**
   * Adds a subscription to the composite of subscriptions that will
   * be cancelled when the view of this fragment is destroyed.
   */
  protected void track(Disposable disposable) {
    compositeDisposable.add(disposable);
  }

  /**
   * Cancels all the subscriptions that are being tracked.
   */
  protected void cancelSubscriptions() {
    // clear() leaves the composite reusable, so tracking still works after the view is recreated.
    compositeDisposable.clear();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    cancelSubscriptions();
  }

}
