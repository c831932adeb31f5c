/*
 * Invoker extension whose default getTargetSource throws a RuntimeException unless an implementer
 * overrides it.
 */
package plus.jdk.kona.context.core.model;

public interface FlowGuardAdvised extends Invoker {

    default TargetSource getTargetSource() {
        throw new RuntimeException("method getTargetSource not implemented");
    }

}
