/*
 * Callback that receives a TargetSource and returns a TargetSource, which may be a different one.
 */
package plus.jdk.kona.context.global;

import plus.jdk.kona.context.core.model.TargetSource;

public interface BeanProxyTargetSourcePostProcessor {

    TargetSource postProcessAfterInitialization(TargetSource target);

}
