package plus.jdk.kona.context.support;

import java.lang.annotation.Annotation;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注册器注解，针对类上有该注解会扫描识别为Bean定义
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Registrar {

    /**
     * 类上需要满足条件注解
     *
     * @return 注解
     */
    Class<? extends Annotation>[] value();

    /**
     * 方法上需要满足的注解
     *
     * @return 注解
     */
    Class<? extends Annotation>[] methodBeanAnno() default {};


    /**
     * 创建Bean的方法名称
     *
     * @return 方法
     */
    String factoryMethodName() default "registerBeanDefinitions";

}
