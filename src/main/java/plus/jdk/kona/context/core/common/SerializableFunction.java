/*
 * Single-argument function that also extends Serializable, so lambdas assigned to it are
 * serializable.
 */
package plus.jdk.kona.context.core.common;

import java.io.Serializable;

@FunctionalInterface
public interface SerializableFunction<T, R> extends Serializable {
    R apply(T t);
}
