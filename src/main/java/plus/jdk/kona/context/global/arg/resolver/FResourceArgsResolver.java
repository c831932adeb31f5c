/*
 * Resolves arguments annotated with Resource by asking the bean factory for a bean matching the
 * argument's name and target class.
 */
package plus.jdk.kona.context.global.arg.resolver;

import plus.jdk.kona.context.annotations.Order;
import plus.jdk.kona.context.annotations.Resource;
import plus.jdk.kona.context.model.ArgSourceContext;
import plus.jdk.kona.context.support.ArgsSourceResolver;
import plus.jdk.kona.context.support.FBeanFactory;
import plus.jdk.kona.context.support.LoadOrder;

@Order(LoadOrder.ARG_SOURCE_RESOLVER)
public class FResourceArgsResolver implements ArgsSourceResolver {
    private final FBeanFactory beanFactory;

    /**
     * The factory is injected once and shared by every resolve call.
     */
    public FResourceArgsResolver(FBeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Override
    public boolean canResolve(ArgSourceContext context) {
        // Only an exact Resource annotation type matches; the null check keeps arguments without
        // any annotation from reaching annotationType.
        return context.getAnnotation() != null && context.getAnnotation().annotationType() == Resource.class;
    }

    @Override
    public Object resolve(ArgSourceContext context) {
        return beanFactory.tryGetBean(getName(context), context.getTargetClass());
    }
}
