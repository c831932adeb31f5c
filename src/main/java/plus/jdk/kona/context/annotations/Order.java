/*
 * Class-level annotation, kept at runtime and inherited by subclasses, that carries one integer
 * order value.
 */
package plus.jdk.kona.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Order {
    // When no value is given, the value is Integer.MAX_VALUE, the same number as GuardOrder.LOW.
    int value() default Integer.MAX_VALUE;
}
