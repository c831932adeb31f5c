package plus.jdk.kona.context.support;

import java.util.List;

import plus.jdk.kona.context.model.BeanDependency;

/**
 * 图节点接口
 *
 */
public interface FGraphNode {

    /**
     * 获取因为构造参数产生的依赖
     *
     * @return List集合
     */
    List<BeanDependency> getDependencies();

    /**
     * 获取beanName
     *
     * @return beanName
     */
    String getBeanName();


    /**
     * 获取beanClass
     *
     * @return beanClass
     */
    Class<?> getBeanClass();


    /**
     * 获取顺序
     *
     * @return 顺序
     */
    Integer getOrder();
}
