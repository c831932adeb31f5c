/*
 * Empty marker interface: it declares no methods, so implementing it adds no obligations.
 */
package plus.jdk.kona.context;

public interface FlowContextHolder {
}
