/*
 * Combines two expressions with logical AND and stores the pair as JSON. init hands the store map
 * to both sides, and eval checks left and then right. ADAPTER writes and reads an object with left
 * and right members, each using the kind/exp wrapping from Expression's adapter factory.
 */
package com.bq.camera3.camera.settings.expression;

import com.bq.camera3.camera.settings.SettingsDiskRepository;
import com.bq.camera3.flux.Store;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.util.Map;

public final class And implements Expression {

    public Expression left;
    public Expression right;

    /**
     * Leaves left and right null. init, eval, equals and hashCode all dereference them, so both
     * must be set first.
     */
    public And() {
    }

    public And(Expression left, Expression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public void init(Map<Class<?>, Store<?>> stores) {
        // Both sides need init because eval may reach either one, and leaf expressions only get
        // their store in init.
        left.init(stores);
        right.init(stores);
    }

    @Override
    public boolean eval() {
        // Short-circuits: when left is false, right is not evaluated.
        return left.eval() && right.eval();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        And and = (And) o;

        return left.equals(and.left) && right.equals(and.right);
    }

    @Override
    public int hashCode() {
        int result = left.hashCode();
        result = 31 * result + right.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // For example, ModeIs:VIDEO && CameraIs:1.
        return String.format("%s && %s", left, right);
    }

    public static final TypeAdapter<And> ADAPTER = new TypeAdapter<And>() {
        @Override public void write(JsonWriter out, And value) throws IOException {
            // Adapters are looked up by each side's runtime class, because the adapter for the
            // Expression interface itself throws on write.
            TypeAdapter<Expression> leftAdapter =  (TypeAdapter<Expression>) SettingsDiskRepository.GSON.getAdapter(value.left.getClass());
            TypeAdapter<Expression> rightAdapter =  (TypeAdapter<Expression>) SettingsDiskRepository.GSON.getAdapter(value.right.getClass());
            out.beginObject();
            out.name("left");
            leftAdapter.write(out, value.left);
            out.name("right");
            rightAdapter.write(out, value.right);
            out.endObject();
        }

        @Override public And read(JsonReader in) throws IOException {
            in.beginObject();
            // Member names are skipped without checking, so left must come before right in the
            // JSON, or the sides are swapped on read.
            in.nextName();
            // Reading as Expression.class lets the nested kind member pick the concrete type. For
            // example, kind set to ModeIs's full class name and exp set to VIDEO yields a ModeIs.
            Expression left = SettingsDiskRepository.GSON.fromJson(in, Expression.class);
            in.nextName();
            Expression right = SettingsDiskRepository.GSON.fromJson(in, Expression.class);
            in.endObject();
            return new And(left, right);
        }
    };
}
