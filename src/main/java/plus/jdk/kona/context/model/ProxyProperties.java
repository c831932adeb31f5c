package plus.jdk.kona.context.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import plus.jdk.kona.context.common.Pair;
import plus.jdk.kona.context.core.model.Invoker;
import plus.jdk.kona.context.global.BeanProxyTargetSourcePostProcessor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProxyProperties {
    /**
     * receives every call on the proxy
     */
    private Invoker invoker;

    /**
     * the raw bean instance
     */
    private Object instance;

    /**
     * the proxy's constructor argument types and values
     */
    private Pair<Class<?>[], Object[]> constructArgs;

    /**
     * extra interfaces of the proxy
     */
    private Class<?>[] interfaceTypes;

    /**
     * post processor of the proxy's TargetSource
     */
    private BeanProxyTargetSourcePostProcessor targetSourcePostProcessor;
}
