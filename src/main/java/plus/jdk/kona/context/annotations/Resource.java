package plus.jdk.kona.context.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import plus.jdk.kona.context.global.arg.resolver.FResourceArgsResolver;

/**
 * 按名称（为空时按类型）注入bean
 */
@Documented
@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@ArgumentSource(FResourceArgsResolver.class)
public @interface Resource {
    /**
     * bean名称
     */
    String value() default "";
}
