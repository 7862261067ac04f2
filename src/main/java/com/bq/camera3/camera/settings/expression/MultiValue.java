/*
 * MultiValue keeps an ordered list of expression/value pairs and resolves a setting by scanning
 * that list from the newest pair back to the oldest, taking the first pair whose expression
 * evaluates true. The value getter and setter both go through that lookup, so they read or write
 * only the pair that currently matches. New pairs are kept only when no equal expression is
 * already present, so the first value stored for an expression wins. The nested Gson factory and
 * adapter write the list as a JSON array of objects with "exp" and "value" keys. They rebuild it
 * through addExpression, so duplicate expressions in stored JSON collapse to the first one.
 */
package com.bq.camera3.camera.settings.expression;

import com.bq.camera3.camera.settings.SettingsDiskRepository;
import com.bq.camera3.util.ObjectUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import timber.log.Timber;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a list of "expression" => settings pairs, where the settings value is
 * found by evaluating each expression starting from the last one added
 * until one of these returns true. If one returns true, that settings value is
 * used, otherwise no value matches and an exception is thrown.
 */
public class MultiValue<T> {

  /**
   * Order matters: pairs added later take precedence in exprValuePair, because the scan runs from
   * the end of the list.
   */
  private List<ExprValuePair<T>> exprValuePairs;

  public MultiValue() {
    exprValuePairs = new ArrayList<>();
  }

  /**
   * Builds new pair objects so that calling value(T) on the copy rewrites the copy's pairs, not
   * the other's; the expression and value references themselves are shared. Any exception in the
   * loop is rethrown wrapped in an unchecked RuntimeException.
   */
  public MultiValue(MultiValue<T> other) {
    exprValuePairs = new ArrayList<>();
    try {
      for (ExprValuePair<T> otherPair : other.exprValuePairs) {
        exprValuePairs.add(new ExprValuePair<>(otherPair.expression, otherPair.value));
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public synchronized T value() {
    return exprValuePair().value;
  }

  /**
   * Replaces the value only on the pair that currently matches; other pairs keep their values, and
   * it throws like exprValuePair when nothing matches.
   */
  public synchronized void value(T value) {
    exprValuePair().value = value;
  }

  /**
   * Example: with pairs [Yes => A, X => B], it returns B if X evaluates true, otherwise A. An
   * expression that throws is logged and treated as false. An empty list, or one where no
   * expression is true, ends in RuntimeException "No matches".
   */
  @NotNull
  public synchronized ExprValuePair<T> exprValuePair() {
    for (int i = exprValuePairs.size() - 1; i >= 0; i--) {
      ExprValuePair<T> ev = exprValuePairs.get(i);
      try {
        if (ev.expression.eval()) {
          return ev;
        }
      } catch (Exception e) {
        Timber.w(e, "Failed to evaluate");
      }
    }
    throw new RuntimeException("No matches");
  }

  /**
   * Duplicates are detected with Expression.equals. When an equal expression already exists, the
   * new value is dropped rather than replacing the old one, and list order is unchanged.
   */
  public synchronized void addExpression(Expression expression, T value) {
    boolean found = false;
    for (ExprValuePair<T> expressionValuePair : exprValuePairs) {
      if (expressionValuePair.expression.equals(expression)) {
        found = true;
        break;
      }
    }

    if (!found) {
      exprValuePairs.add(new ExprValuePair<>(expression, value));
    }
  }

  /**
   * Returns the internal list itself, so changes made through it change later lookups and
   * serialisation.
   */
  public List<ExprValuePair<T>> getExprValuePairs() {
    return exprValuePairs;
  }

  @Override public String toString() {
    return "MultiValue{" +
        "exprValuePairs=" + exprValuePairs +
        '}';
  }

  /**
   * Two MultiValues are equal only when their pair lists hold equal pairs in the same order.
   */
  @SuppressWarnings("SimplifiableIfStatement") @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof MultiValue)) return false;

    MultiValue<?> that = (MultiValue<?>) o;

    if (exprValuePairs != null) {
      return exprValuePairs.equals(that.exprValuePairs);
    } else {
      return that.exprValuePairs == null;
    }
  }

  @Override public int hashCode() {
    return exprValuePairs != null ? exprValuePairs.hashCode() : 0;
  }

  /**
   * Unlike exprValuePair, this never evaluates expressions. It matches by toString text, searches
   * from the first pair forward, and returns null when no expression has the same text.
   */
  public T getValueByExpression(Expression expression) {
    for (int i = 0; i < exprValuePairs.size(); i++) {
      if (exprValuePairs.get(i).expression.toString().equals(expression.toString())) {
        return exprValuePairs.get(i).value;
      }
    }
    return null;
  }

  /**
   * Mutable holder; its value field is overwritten in place by MultiValue.value(T).
   */
  public static final class ExprValuePair<V> {
    public Expression expression;
    public V value;

    public ExprValuePair(Expression expression, V value) {
      this.expression = expression;
      this.value = value;
    }

    @Override public String toString() {
      return value + " => " + expression;
    }

    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ExprValuePair)) return false;

      ExprValuePair<?> that = (ExprValuePair<?>) o;

      if (expression != null ? !expression.equals(that.expression) : that.expression != null) return false;
      //noinspection SimplifiableIfStatement
      if (value != null) {
        return value.equals(that.value);
      } else {
        return that.value == null;
      }
    }

    @Override public int hashCode() {
      int result = expression != null ? expression.hashCode() : 0;
      result = 31 * result + (value != null ? value.hashCode() : 0);
      return result;
    }
  }

  /**
   * Returns null for any type that is not MultiValue, and for raw MultiValue, so Gson moves on to
   * other factories. The first type argument must be a plain class, because it is cast to Class
   * for the adapter.
   */
  public static final class MultiValueTypeAdapterFactory implements TypeAdapterFactory {
    @SuppressWarnings("unchecked") @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
      if (!type.getRawType().equals(MultiValue.class)) return null;

      Type genericType = type.getType();
      if (!(genericType instanceof ParameterizedType)) return null;

      Type valueType = ((ParameterizedType) genericType).getActualTypeArguments()[0];
      //noinspection unchecked
      return (TypeAdapter<T>) new MultiValueTypeAdapter((Class) valueType);
    }
  }

  private static final class MultiValueTypeAdapter<T> extends TypeAdapter<MultiValue<T>> {

    private final TypeAdapter<T> valueAdapter;

    MultiValueTypeAdapter(Class<T> valueType) {
      // The value adapter is resolved once per adapter instance from the shared settings Gson.
      this.valueAdapter = SettingsDiskRepository.GSON.getAdapter(valueType);
    }

    @SuppressWarnings("unchecked")
    @Override public void write(JsonWriter out, MultiValue<T> value) throws IOException {
      out.beginArray();
      for (ExprValuePair<T> exprValuePair : value.getExprValuePairs()) {
        out.beginObject();

        // The adapter is chosen from each expression's runtime class, so every concrete
        // expression, such as Yes, writes with its own adapter; reading instead asks for the
        // adapter of the Expression interface.
        TypeAdapter expressionAdapter = SettingsDiskRepository.GSON.getAdapter(exprValuePair.expression.getClass());

        out.name("exp");
        expressionAdapter.write(out, exprValuePair.expression);
        out.name("value");
        valueAdapter.write(out, exprValuePair.value);
        out.endObject();
      }
      out.endArray();
    }

    @Override public MultiValue<T> read(JsonReader in) throws IOException {
      MultiValue<T> multiValue = new MultiValue<>();

      in.beginArray();
      // Reads objects until the next token is no longer the start of one, which is normally the
      // closing bracket of the array.
      while (in.peek() == JsonToken.BEGIN_OBJECT) {
        in.beginObject();
        String name = in.nextName();
        // Expects the key order that write produces: "exp" first, then "value".
        ObjectUtils.requireEqual("exp", name);
        Expression exp = SettingsDiskRepository.GSON.getAdapter(Expression.class).read(in);
        name = in.nextName();
        ObjectUtils.requireEqual("value", name);
        T value = valueAdapter.read(in);
        in.endObject();
        // Going through addExpression means a repeated expression in the JSON keeps only its first
        // value.
        multiValue.addExpression(exp, value);
      }
      in.endArray();

      return multiValue;
    }
  }
}
