package plus.jdk.kona.context.global;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * Simple factory loader utility class.
 */
public class FlowFactoriesLoader {

    /**
     * The location in the class path to look for factory properties files.
     *
     * <br>properties format, key is the factory type name, value is a comma separated class list. example:<br><br>
     * factory=class<br>
     * factory2=class,class2
     */
    private static final String FACTORIES_RESOURCE_LOCATION = "META-INF/flow-context.factories";


    /**
     * Load the first implementation of a given factory type from the
     * {@code META-INF/flow-context.factories} files, using the specified class loader.
     *
     * @param factoryType the interface or abstract class representing the factory
     * @param <T>         the factory implementation type
     * @return the factory instance
     */
    public static <T> T loadFactory(Class<T> factoryType, ClassLoader classLoader) {
        return loadFactories(factoryType, classLoader).get(0);
    }

    /**
     * Load the implementations of a given factory type from the
     * {@code META-INF/flow-context.factories} files, using the specified class loader.
     *
     * @param factoryType the interface or abstract class representing the factory
     * @param <T>         the factory implementation type
     * @return a list of factory instances
     */
    @SneakyThrows
    public static <T> List<T> loadFactories(Class<T> factoryType, ClassLoader classLoader) {
        List<T> factories = new ArrayList<>();
        Enumeration<URL> urls = classLoader.getResources(FACTORIES_RESOURCE_LOCATION);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            try (InputStream inputStream = url.openStream()) {
                Properties properties = new Properties();
                properties.load(inputStream);
                String factoryClassNames = properties.getProperty(factoryType.getName());
                if (factoryClassNames == null) continue;
                for (String className : factoryClassNames.split(",")) {
                    className = className.trim();
                    Class<?> clazz = Class.forName(className, true, classLoader);
                    T factory = factoryType.cast(clazz.getDeclaredConstructor().newInstance());
                    factories.add(factory);
                }
            }
        }
        return factories;
    }

}
