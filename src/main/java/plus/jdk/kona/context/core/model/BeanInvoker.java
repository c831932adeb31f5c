/*
 * Invoker that replays each proxied call on the raw bean instance; that instance must be set
 * before the first call.
 */
package plus.jdk.kona.context.core.model;

import java.lang.reflect.Method;

import lombok.Setter;

import plus.jdk.kona.context.core.common.ReflectUtils;

/**
 * 将代理上的调用转发给原始bean实例
 */
@Setter
public class BeanInvoker implements Invoker {
    /**
     * 原始bean实例
     */
    private Object rawBeanInstance;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // The proxy argument is ignored, so the method runs on the real object and not on the
        // proxy.
        return ReflectUtils.invokeMethod(rawBeanInstance, method, args);
    }
}
