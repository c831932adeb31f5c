/*
 * Mutable holder for scan settings, with Lombok-generated getters, setters, equals and hashCode.
 */
package plus.jdk.kona.context.model;

import java.util.HashSet;
import java.util.Set;

import lombok.Data;

import org.reflections.Reflections;

@Data
public class AppSetting {
    /**
     * scan target
     */
    private Set<String> basePackages = new HashSet<>();

    /**
     * core loader
     */
    private Set<ClassLoader> classLoaders = new HashSet<>();


    /**
     * reflections see [Reflections]
     */
    private Reflections reflections;
}
