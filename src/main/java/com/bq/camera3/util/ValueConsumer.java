/*
 * A single-method callback that receives one value of type T and returns nothing.
 */
package com.bq.camera3.util;

public interface ValueConsumer<T> {
    void accept(T t);
}
