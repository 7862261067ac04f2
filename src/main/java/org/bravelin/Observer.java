/*
 * A callback contract for receiving typed values, Message objects, errors and completion.
 */
package org.bravelin;

public interface Observer<T> {
    void onError(Throwable throwable);

    void onMessage(Message message);

    void onNext(T t);

    void onCompleted();
}
