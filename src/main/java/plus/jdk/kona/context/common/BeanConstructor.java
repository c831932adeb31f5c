/*
 * Single-method factory that builds an instance from variable arguments and may throw any
 * Exception.
 */
package plus.jdk.kona.context.common;

public interface BeanConstructor<T> {
    T create(Object... args) throws Exception;
}
