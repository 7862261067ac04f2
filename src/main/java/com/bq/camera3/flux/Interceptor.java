/*
 * Declares an action interceptor and the chain it calls proceed on.
 */
package com.bq.camera3.flux;

public interface Interceptor {
  Action proceed(Action action, Chain chain);
  interface Chain {
    Action proceed(Action action);
  }
}
