/*
 * Static helpers that construct a Yes, or an And of two expressions.
 */
package com.bq.camera3.camera.settings.expression;

public class Expressions {

    public static Yes yes() {
        return new Yes();
    }

    public static And and(Expression expression1, Expression expression2) {
        return new And(expression1, expression2);
    }
}
