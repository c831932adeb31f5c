/*
 * Checks FlowFactoriesLoader against the factories files on the test class path: a list lookup for
 * FApplicationContext, a single-instance lookup for Invoker, and an empty list for a type that no
 * file names.
 */
package plus.jdk.kona.context.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import plus.jdk.kona.context.core.model.BeanInvoker;
import plus.jdk.kona.context.core.model.Invoker;
import plus.jdk.kona.context.support.FApplicationContext;

class FlowFactoriesLoaderTest {

    @Test
    void loadsTheFactoriesNamedInEveryFactoriesFile() {
        ClassLoader classLoader = getClass().getClassLoader();
        List<FApplicationContext> contexts = FlowFactoriesLoader.loadFactories(FApplicationContext.class, classLoader);
        // Exactly one context factory is expected, so adding another FApplicationContext entry to
        // any factories file breaks this assertion.
        assertEquals(1, contexts.size());
        assertInstanceOf(FAnnotationApplicationContextFactory.class, contexts.get(0));
        // src/test/resources/META-INF/flow-context.factories
        assertInstanceOf(BeanInvoker.class, FlowFactoriesLoader.loadFactory(Invoker.class, classLoader));
        assertTrue(FlowFactoriesLoader.loadFactories(Runnable.class, classLoader).isEmpty());
    }
}
