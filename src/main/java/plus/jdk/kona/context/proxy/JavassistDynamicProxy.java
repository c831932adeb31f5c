/*
 * Builds a javassist subclass of a bean class that also implements FlowGuardAdvised and any extra
 * interfaces, then routes its calls through one handler: FlowGuardAdvised methods yield a
 * TargetSource for the raw instance and proxy, while other calls go to the configured Invoker.
 */
package plus.jdk.kona.context.proxy;

import java.util.stream.Stream;

import lombok.SneakyThrows;

import javassist.util.proxy.Proxy;
import javassist.util.proxy.ProxyFactory;

import plus.jdk.kona.context.core.model.FlowGuardAdvised;
import plus.jdk.kona.context.core.model.TargetSource;
import plus.jdk.kona.context.model.ProxyProperties;

/**
 * 基于javassist生成bean的代理类
 */
public class JavassistDynamicProxy {

    /**
     * 生成beanClass的子类代理，实现FlowGuardAdvised，调用交给properties.invoker
     *
     * @param beanClass  bean类型
     * @param properties 代理参数
     * @return 代理对象
     */
    @SneakyThrows
    public Object acquireProxy(Class<?> beanClass, ProxyProperties properties) {
        ProxyFactory factory = new ProxyFactory();
        factory.setSuperclass(beanClass);
        factory.setInterfaces(Stream.concat(Stream.of(FlowGuardAdvised.class), Stream.of(properties.getInterfaceTypes())).toArray(Class<?>[]::new));
        // The key gives the parameter types that pick the superclass constructor and the value
        // gives the matching arguments; that constructor runs on the proxy.
        Object proxy = factory.create(properties.getConstructArgs().getKey(), properties.getConstructArgs().getValue());
        TargetSource targetSource = new TargetSource(properties.getInstance(), proxy);
        TargetSource advisedTargetSource = properties.getTargetSourcePostProcessor() == null ? targetSource
                : properties.getTargetSourcePostProcessor().postProcessAfterInitialization(targetSource);
        ((Proxy) proxy).setHandler((self, method, proceed, args) -> method.getDeclaringClass() == FlowGuardAdvised.class
                ? advisedTargetSource : properties.getInvoker().invoke(self, method, args));
        return proxy;
    }
}
