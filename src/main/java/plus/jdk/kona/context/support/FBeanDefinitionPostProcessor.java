package plus.jdk.kona.context.support;

import plus.jdk.kona.context.model.FBeanDefinition;

/**
 * bean定义的后置处理器
 *
 */
public interface FBeanDefinitionPostProcessor {

    /**
     * bean定义创建之后的处理，比如bean定义的机构信息信息填充
     *
     * @param beanDefinition bean定义
     * @return 处理后的bean定义
     */
    FBeanDefinition postProcessBeanDefinition(FBeanDefinition beanDefinition);
}
