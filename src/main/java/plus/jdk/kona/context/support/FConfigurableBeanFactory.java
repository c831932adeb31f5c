package plus.jdk.kona.context.support;

import java.util.List;

import plus.jdk.kona.context.annotations.Order;
import plus.jdk.kona.context.common.Pair;
import plus.jdk.kona.context.model.BeanDependency;

/**
 * 可写的bean工场
 *
 */
@Order(LoadOrder.FRAMEWORK_CONFIGURATION)
public interface FConfigurableBeanFactory extends FBeanFactory {

    /**
     * 注册单例Bean至容器中
     *
     * @param name 名称
     * @param bean bean对象
     * @param <T>  泛型
     */
    <T> void registerSingleton(String name, T bean);

    /**
     * 将依赖的类和对应的对象实例拼装处理为一个数组
     *
     * @param dependency 构造参数依赖列表
     * @return pair = 参数类型数组+参数实例数组
     */
    Pair<Class<?>[], Object[]> resolveArgsValueByParameter(List<BeanDependency> dependency);
}
