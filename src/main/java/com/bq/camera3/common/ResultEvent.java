package com.bq.camera3.common;

/**
 * An event that also carries a result back to the caller, as key handling needs a boolean reply.
 */
public final class ResultEvent<T, R> extends SharedEvent<T> {

    private R value = null;

    private ResultEvent(boolean traceEnabled) {
        super(traceEnabled);
    }

    /**
     * Named create2 so it does not clash with the inherited static create, which returns a plain
     * SharedEvent.
     */
    public static <T, R> ResultEvent<T, R> create2() {
        return new ResultEvent<>(false);
    }

    @Override
    public void setEvent(T event) {
        super.setEvent(event);
        // Drops any result left by the previous event, so a reused instance never reports a stale
        // value.
        this.value = null;
    }

    /**
     * Should be called by a plugin that wants to consume the event. The result object is the
     * return value of the operation specified by the event. If the event is not consumed then the
     * return value will never be set and getValue() call will throw an exception.
     * <p>
     * A plugin does not need to call this method unless it wants to consume the event.
     *
     * @param value The return value for the whatever operation is associated with this event.
     * @return The event itself after being consumed by calling {@link SharedEvent#consume()}
     */
    public T consume(R value) {
        this.value = value;
        return super.consume();
    }

    /**
     * @return The return value of the operation that triggered the creation of this event. If for
     * some reason this method gets called before it was consumed or the plugin
     * that consumed the event never called {@link #consume(Object)},
     * then an exception will be thrown.
     */
    public R getValue() {
        // A null result counts as never set, so consuming with null still makes getValue throw.
        if (value == null) {
            throw new NullPointerException("Return value was never set");
        }

        return this.value;
    }
}
