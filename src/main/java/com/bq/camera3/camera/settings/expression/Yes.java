/*
 * Yes is an Expression that always evaluates true, with one shared INSTANCE. It is written as the
 * JSON string "yes" and read back by consuming one string and returning INSTANCE. Every Yes equals
 * every other and all share one hash code, so addExpression treats any two of them as duplicates.
 */
package com.bq.camera3.camera.settings.expression;

import com.bq.camera3.flux.Store;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

public final class Yes implements Expression {
  private static final Yes INSTANCE = new Yes();

  @Override public boolean equals(Object o) {
    return o instanceof Yes;
  }

  @Override public int hashCode() {
    return System.identityHashCode(INSTANCE);
  }

  @Override public boolean eval() {
    return true;
  }

  /**
   * read ignores the text of the string it consumes, so any string value yields INSTANCE.
   */
  public static final TypeAdapter<Yes> ADAPTER = new TypeAdapter<Yes>() {
    @Override public void write(JsonWriter out, Yes value) throws IOException {
      out.value("yes");
    }

    @Override public Yes read(JsonReader in) throws IOException {
      in.nextString();
      return INSTANCE;
    }
  };

  @Override public String toString() {
    return "Yes";
  }

  /**
   * Needs no stores, since eval depends on nothing.
   */
  @Override public void init(Map<Class<?>, Store<?>> stores) {
  }
}
