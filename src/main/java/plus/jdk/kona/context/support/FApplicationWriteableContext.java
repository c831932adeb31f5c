/*
 * Extends the base context with registration callbacks and owns the two concurrent maps behind the
 * lookups: the bean definitions from the initial scan and the singleton instances. Lombok @Getter
 * generates the public getBeanDefinitionMap and getBeanMap, which fulfil the parent's abstract
 * accessors.
 */
package plus.jdk.kona.context.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import plus.jdk.kona.context.annotations.Order;
import plus.jdk.kona.context.model.FBeanDefinition;

/**
 * 顶层应用上下文设计
 *
 */
@Getter
@Order(LoadOrder.FRAMEWORK_CONFIGURATION)
public abstract class FApplicationWriteableContext extends FApplicationContext implements FConfigurableBeanFactory {

    /**
     * 储存初始扫描后得到的bean定义信息的容器
     */
    protected Map<String, FBeanDefinition> beanDefinitionMap = new ConcurrentHashMap<>();

    @Override
    public abstract <T> void registerSingleton(String beanName, T bean);

    /**
     * 子类容器注册bean定义回调函数
     */
    public abstract <T> void registerBeanDefinition(FBeanDefinition beanDefinition);

    /**
     * 每次进程启动时，自动触发的bean定义初始化注册，预留给子类自定义的扫描规则来实现
     */
    public abstract void initializationRegisterBeans();

    /**
     * 全局单例bean初始化容器
     */
    protected Map<String, Object> beanMap = new ConcurrentHashMap<>();
}
