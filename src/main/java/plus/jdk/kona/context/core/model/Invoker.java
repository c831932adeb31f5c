/*
 * Single-method callback that receives the proxy, the invoked Method and its arguments, and may
 * throw.
 */
package plus.jdk.kona.context.core.model;

import java.lang.reflect.Method;

public interface Invoker {

    Object invoke(Object proxy, Method method, Object[] args) throws Exception;



}
