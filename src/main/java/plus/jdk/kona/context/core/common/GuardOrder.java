/*
 * Named int priorities in rising order CONTEXT, CACHE, ASYNC, with HIGH and LOW at the int
 * extremes.
 */
package plus.jdk.kona.context.core.common;

public interface GuardOrder {
    int CONTEXT = 10;
    int CACHE = 100;
    int ASYNC = 200;
    int LOW = Integer.MAX_VALUE;
    int HIGH = Integer.MIN_VALUE;
}
