/*
 * Checks FApplicationContextBuilder in four ways. Building from a class or a package name gives
 * working contexts, and empty input is refused. Scanning stays inside the named package plus the
 * framework's own package. A dependency cycle, or a dependency on a type that has no bean, fails
 * the build with a message.
 */
package plus.jdk.kona.context.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import plus.jdk.kona.example.ExampleApplication;
import plus.jdk.kona.example.GreetingService;

class FApplicationContextBuilderTest {

    @Test
    void buildsTheContextOfTheGivenClassesOrPackages() {
        FApplicationContext byClass = FApplicationContextBuilder.build(ExampleApplication.class);
        FApplicationContext byName = FApplicationContextBuilder.build("plus.jdk.kona.example");
        assertEquals("Hello, kona! The answer is 42.", byClass.getBean(GreetingService.class).greet("kona"));
        assertEquals("Hello, kona! The answer is 42.", byName.getBean(GreetingService.class).greet("kona"));
        // Both empty arrays throw IllegalArgumentException, so at least one class or package must
        // be given.
        assertThrows(IllegalArgumentException.class, () -> FApplicationContextBuilder.build(new Class<?>[0]));
        assertThrows(IllegalArgumentException.class, () -> FApplicationContextBuilder.build(new String[0]));
    }

    @Test
    void scansOnlyItsOwnPackagesAndTheFramework() {
        // the cycle package lies in the same classes folder and would fail this build if it were scanned
        FApplicationContext context = FApplicationContextBuilder.build("plus.jdk.kona.fixture.beans");
        context.getBeanOfType(Object.class).values().forEach(bean -> {
            // Each bean is a proxy subclass, so getSuperclass reaches the bean's own class and the
            // package it lives in.
            String packageName = bean.getClass().getSuperclass().getPackage().getName();
            assertTrue(packageName.startsWith("plus.jdk.kona.context") || packageName.equals("plus.jdk.kona.fixture.beans"), packageName);
        });
        assertTrue(context.getBeanOfType(Object.class).containsKey("orders"));
        // Framework beans such as fServiceBeanDefinitionRegistrar are added even though only the
        // fixture package was named.
        assertTrue(context.getBeanOfType(Object.class).containsKey("fServiceBeanDefinitionRegistrar"));
    }

    @Test
    void reportsACycleAndADependencyThatIsNoBean() {
        RuntimeException cycle = assertThrows(RuntimeException.class, () -> FApplicationContextBuilder.build("plus.jdk.kona.fixture.cycle"));
        assertTrue(cycle.getMessage().startsWith("Circular dependency detected!"), cycle.getMessage());
        RuntimeException missing = assertThrows(RuntimeException.class, () -> FApplicationContextBuilder.build("plus.jdk.kona.fixture.missing"));
        // The message names the bean and the dependency type, here the Runnable interface that no
        // bean implements.
        assertEquals("Bean Class lonely has dependency on interface java.lang.Runnable but it is not a bean", missing.getMessage());
    }
}
