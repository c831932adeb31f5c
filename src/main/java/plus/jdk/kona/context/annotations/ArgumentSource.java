/*
 * Defines a meta-annotation that other annotation types carry to name an ArgsSourceResolver
 * implementation class.
 */
package plus.jdk.kona.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import plus.jdk.kona.context.support.ArgsSourceResolver;

@Documented
@Inherited
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ArgumentSource {
    /**
     * Because retention is RUNTIME, this class reference can be read through reflection while the
     * program runs.
     */
    Class<? extends ArgsSourceResolver> value();
}
