/*
 * Holds a fixed key and value, set by the constructor and read through getters.
 */
package plus.jdk.kona.context.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 键值对
 */
@Getter
@AllArgsConstructor
public class Pair<K, V> {
    private final K key;

    private final V value;
}
