/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package plus.jdk.kona.context.common;

public class BeanNotFoundException extends RuntimeException {
    public BeanNotFoundException(String message) {
        super(message);
    }
}
