package plus.jdk.kona.context.support;

import plus.jdk.kona.context.annotations.Order;

/**
 * bean工场
 *
 */
@Order(LoadOrder.FRAMEWORK_CONFIGURATION)
public interface FBeanFactory {

    /**
     * 根据名称获取Object
     *
     * @param beanName bean名称
     * @return bean
     */
    Object getBean(String beanName);

    /**
     * 根据类型获取bean
     *
     * @param beanClass bean 类型
     * @return 对象
     */
    <T> T getBean(Class<T> beanClass);

    /**
     * 根据bean名称获取特定类型的bean
     *
     * @param beanName  bean名称
     * @param beanClass bean类型
     * @return 指定类型对象
     */
    <T> T getBean(String beanName, Class<T> beanClass);

    /**
     * 尝试根据bean名称获取特定类型的bean
     *
     * @param beanName  bean名称
     * @param beanClass bean类型
     * @return 指定类型对象
     */
    <T> T tryGetBean(String beanName, Class<T> beanClass);
}
