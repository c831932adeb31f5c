package plus.jdk.kona.context.support;

/**
 * bean后置处理器
 *
 */
public interface FBeanPostProcessor {

    /**
     * 初始化方法
     *
     * @param beanName  bean名称
     * @param bean      对象
     * @return Object
     */
    Object postProcessAfterInitialization(String beanName, Object bean);
}
