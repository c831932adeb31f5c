package plus.jdk.kona.context.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import plus.jdk.kona.context.annotations.Order;
import plus.jdk.kona.context.common.BeanConstructor;
import plus.jdk.kona.context.core.model.BeanInvoker;
import plus.jdk.kona.context.global.BeanProxyTargetSourcePostProcessor;
import plus.jdk.kona.context.support.FGraphNode;
import plus.jdk.kona.context.support.LoadOrder;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FBeanDefinition implements FGraphNode {
    /**
     * the name of bean
     */
    private String beanName;

    /**
     * the bean class
     */
    private Class<?> beanClass;

    /**
     * constructor arguments
     */
    private List<BeanDependency> constructorArgs;

    /**
     * the beans to create first
     */
    private List<BeanDependency> dependencies;

    /**
     * creates the raw bean instance
     */
    private BeanConstructor<?> beanConstructor;

    /**
     * load order, the @Order value of the bean class when not set
     */
    private Integer order;

    /**
     * do not create the raw instance
     */
    private boolean delayInitOnUse;

    /**
     * forwards the proxy's calls to the raw instance
     */
    @Builder.Default
    private BeanInvoker invoker = new BeanInvoker();

    /**
     * extra interfaces of the proxy
     */
    @Builder.Default
    private Class<?>[] interfaceClasses = new Class<?>[0];

    /**
     * post processor of the proxy's TargetSource
     */
    private BeanProxyTargetSourcePostProcessor targetSourcePostProcessor;

    @Override
    public Integer getOrder() {
        if (order != null) {
            return order;
        }
        Order annotation = beanClass.getAnnotation(Order.class);
        return annotation == null ? LoadOrder.NORMAL : annotation.value();
    }
}
