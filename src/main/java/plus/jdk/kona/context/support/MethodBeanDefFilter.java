/*
 * Decides whether a method carries a target annotation, directly or through one of its annotations
 * that is itself annotated with it; test is true whenever findFBeanAnnotation finds either.
 */
package plus.jdk.kona.context.support;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.function.Predicate;

/**
 * 对方法上的注解进行处理, 也处理方法上注解的元注解, 在组合注解场景下生效
 *
 */
public class MethodBeanDefFilter implements Predicate<Method> {
    private final Class<? extends Annotation> annotationClazz;

    public MethodBeanDefFilter(Class<? extends Annotation> annotation) {
        this.annotationClazz = annotation;
    }

    @Override
    public boolean test(Method method) {
        return findFBeanAnnotation(method) != null;
    }

    public Annotation findFBeanAnnotation(Method method) {
        Annotation annotation = method.getAnnotation(annotationClazz);
        if (annotation != null) {
            return annotation;
        }
        // Only one meta level is checked, and the match returned here is the composed annotation
        // itself, not the target one.
        for (Annotation methodAnnotation : method.getAnnotations()) {
            // 检查方法上注解的元注解
            if(methodAnnotation.annotationType().getAnnotation(annotationClazz) != null){
                return methodAnnotation;
            }
        }
        return null;
    }
}
