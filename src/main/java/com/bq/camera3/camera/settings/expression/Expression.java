/*
 * Defines boolean conditions over app state that can be saved as JSON and rebuilt. Implementations
 * receive their stores through init before eval is called. ExpressionTypeAdapterFactory gives Gson
 * an adapter for the Expression interface and for each implementation that declares a static
 * ADAPTER field. Every adapter it returns is an ExpressionTypeAdapterWrapper, which writes an
 * object with a kind member (the class name) and an exp member (the delegate's output). On read,
 * the wrapper uses kind to pick the concrete delegate.
 */
package com.bq.camera3.camera.settings.expression;

import com.bq.camera3.camera.settings.SettingsDiskRepository;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.ObjectUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * A generic expression.
 *
 * Expressions include:
 *
 * <ul>
 *     <li>And e1 e2</li>
 *     <li>ModeIs mode</li>
 *     <li>CameraIs cameraId</li>
 * </ul>
 *
 */
public interface Expression {

    /**
     * Init the expression with the proper provider
     * @param stores stores to declare dependencies
     */
    void init(Map<Class<?>, Store<?>> stores);

    /**
     * Evaluates the expression
     * @return true if the expression is satisfied, false otherwise
     */
    boolean eval();

    final class ExpressionTypeAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter create(Gson gson, TypeToken<T> type) {

            // The interface has no fixed shape, so its wrapper carries an EmptyTypeAdapter.
            // Reading still works because the wrapper's read dispatches on kind and never calls
            // its own delegate.
            if (type.getType().equals(Expression.class)) {
                return new ExpressionTypeAdapterWrapper<>(new EmptyTypeAdapter());

            } else if (!(type.getType() instanceof Class)) {
                // Returning null for parameterized and other non-Class types leaves them to Gson's
                // other factories.
                return null;
            }

            Class<?> c = (Class<?>) type.getType();
            if (!Expression.class.isAssignableFrom((Class<?>) type.getType())) {
                return null;
            }

            try {
                // Only fields declared on the class itself are searched, so an ADAPTER inherited
                // from a superclass is not found. A class without one gets null, and Gson moves on
                // to its other factories.
                for (Field field : c.getDeclaredFields()) {
                    if (field.getName().equals("ADAPTER")) {
                        // field.get(null) reads the static field. A non-static or inaccessible
                        // ADAPTER throws, and the catch reports it as an AssertionError.
                        TypeAdapter<T> adapter = (TypeAdapter<T>) field.get(null);
                        return new ExpressionTypeAdapterWrapper<>(adapter);
                    }
                }
                return null;

            } catch (Exception e) {
                throw new AssertionError("Missing TypeAdapter for Expression: " + type.toString()
                        + ". Expected a static field called ADAPTER.", e);
            }

        }
    }

    final class ExpressionTypeAdapterWrapper<T> extends TypeAdapter<T> {

        private final TypeAdapter<T> delegate;

        private ExpressionTypeAdapterWrapper(TypeAdapter<T> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            out.beginObject();
            // The runtime class is used, so a ModeIs is written with kind set to its fully
            // qualified class name and exp set to the mode name.
            out.name("kind").value(value.getClass().getName());
            out.name("exp");
            delegate.write(out, value);
            out.endObject();
        }

        @SuppressWarnings("unchecked")
        @Override
        public T read(JsonReader in) throws IOException {
            in.beginObject();
            // Members must come in kind, exp order, matching what write emits.
            ObjectUtils.requireEqual("kind", in.nextName());
            Class<T> kind = (Class<T>) ObjectUtils.loadClassCached(in.nextString());
            ObjectUtils.requireEqual("exp", in.nextName());

            // The cast relies on GSON serving the kind class through this factory. The delegate is
            // called directly because going through the wrapper again would expect a second
            // kind/exp layer.
            ExpressionTypeAdapterWrapper<T> wrapper =
                    (ExpressionTypeAdapterWrapper<T>) SettingsDiskRepository.GSON.getAdapter(kind);
            T value = wrapper.delegate.read(in);
            in.endObject();
            return value;
        }
    }

    final class EmptyTypeAdapter<T> extends TypeAdapter<T> {

        /**
         * Writing through the Expression interface adapter reaches this and throws after the
         * wrapper has already opened the object, so values must be written through their concrete
         * class's adapter.
         */
        @Override public void write(JsonWriter out, T value) {

            throw new UnsupportedOperationException();
        }

        @Override public T read(JsonReader in) {

            throw new UnsupportedOperationException();
        }
    }
}
