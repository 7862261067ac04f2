package org.bravelin;

/**
 * A message handed to {@link Observer#onMessage(Message)}, apart from the values of type T that
 * go through onNext.
 */
public class Message {
}
