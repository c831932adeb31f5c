/*
 * Two-value enum that distinguishes building through a constructor from building through a method.
 */
package plus.jdk.kona.context.common;

public enum ConstructType {
    constructor,
    method
}
