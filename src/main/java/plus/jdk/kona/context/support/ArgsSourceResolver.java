/*
 * Defines a resolver that a container asks, for each argument-source context, whether it applies
 * and then to produce the object. The default name reads the context annotation's value attribute
 * and falls back to a name generated for the target class.
 */
package plus.jdk.kona.context.support;

import java.lang.annotation.Annotation;

import plus.jdk.kona.context.core.common.ReflectUtils;
import plus.jdk.kona.context.global.BeanRegistryUtil;
import plus.jdk.kona.context.model.ArgSourceContext;

/**
 * 参数源解析器，用于处理优先于五大扫描源加载的类&对象，如：配置文件和启动时参数
 *
 */
public interface ArgsSourceResolver {
    /**
     *
     * @param argSourceContext 上下文
     * @return 是否支持解析
     */
    boolean canResolve(ArgSourceContext argSourceContext);

    /**
     * 获取bean的名称，对齐全局getName
     *
     * @param argSourceContext 上下文
     * @return beanName
     */
    default String getName(ArgSourceContext argSourceContext) {
        Annotation annotation = argSourceContext.getAnnotation();
        Object value = ReflectUtils.getAnnotationValue(annotation, "value");
        // A null value attribute, or one whose string form is empty, falls back to the generated
        // name. Otherwise the value's toString() becomes the bean name.
        if (value == null) {
            return BeanRegistryUtil.generateBeanName(argSourceContext.getTargetClass());
        }
        String name = value.toString();
        return "".equals(name) ? BeanRegistryUtil.generateBeanName(argSourceContext.getTargetClass()) : name;
    }

    /**
     * 参数解析
     *
     * @param argSourceContext 上下文
     * @return bean对象
     */
    Object resolve(ArgSourceContext argSourceContext);
}
