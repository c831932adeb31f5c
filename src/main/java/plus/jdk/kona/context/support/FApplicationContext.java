/*
 * Abstract base context that answers bean lookups from the bean map a subclass supplies, while
 * scanning and definition loading are left to subclasses. Each lookup reads getBeanMap() afresh,
 * so results follow whatever is registered at the moment of the call.
 */
package plus.jdk.kona.context.support;

import java.util.Map;
import java.util.stream.Collectors;

import plus.jdk.kona.context.annotations.Order;
import plus.jdk.kona.context.common.BeanNotFoundException;
import plus.jdk.kona.context.model.AppSetting;
import plus.jdk.kona.context.model.FBeanDefinition;

/**
 * 顶层应用上下文设计
 *
 */

@Order(LoadOrder.FRAMEWORK_CONFIGURATION)
public abstract class FApplicationContext implements FBeanFactory {

    /**
     * 全局应用扫描配置
     *
     * @param appSetting 应用配置
     */
    protected abstract void scanAndInitializeBean(AppSetting appSetting);

    /**
     * 扫描所有类并提前加载bean定义
     */
    public abstract void scanAndInitializeBeanDefinition();
    public abstract AppSetting getAppSetting();

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns the first bean whose runtime class is the requested type or a subtype. With
        // several matches, the winner depends on the iteration order of the subclass's map.
        return getBeanMap().values().stream()
                .filter(bean -> beanClass.isAssignableFrom(bean.getClass()))
                .map(beanClass::cast)
                .findFirst()
                .orElseThrow(() -> new BeanNotFoundException(String.format("bean %s is not found", beanClass.getName())));
    }

    @Override
    public Object getBean(String beanName) {
        // Unlike the typed lookups, an unknown name returns null from the map instead of throwing
        // BeanNotFoundException.
        return getBeanMap().get(beanName);
    }

    @Override
    public <T> T getBean(String beanName, Class<T> beanClass) {
        for (String name : getBeanMap().keySet()) {
            // Both the exact name and the type must match, so a bean registered under that name
            // but of another type also ends in BeanNotFoundException.
            if (beanClass.isAssignableFrom(getBeanMap().get(name).getClass()) && name.equals(beanName)) {
                return beanClass.cast(getBeanMap().get(name));
            }
        }
        throw new BeanNotFoundException(String.format("bean %s (named %s) is not found", beanClass.getName(), beanName));
    }

    /**
     * 根据类或接口返回所有实现类的bean
     *
     * @param targetType 目标类型
     * @return 类型对应的bean
     */
    public <T> Map<String, T> getBeanOfType(Class<T> targetType) {
        // Builds a new map keyed by bean name. When nothing matches, the result is an empty map
        // rather than an exception.
        return getBeanMap().entrySet().stream()
                .filter(entry -> targetType.isAssignableFrom(entry.getValue().getClass()))
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        entry -> targetType.cast(entry.getValue())
                ));
    }

    protected abstract Map<String, Object> getBeanMap();
    protected abstract Map<String, FBeanDefinition> getBeanDefinitionMap();
}
