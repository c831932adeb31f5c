/*
 * Checks name and type lookup on a context built once from the beans fixture package. Registration
 * runs on a separately built context, so the beans it adds stay out of the shared one. Also checks
 * that each bean is a proxy that forwards calls to its raw instance.
 */
package plus.jdk.kona.context.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import plus.jdk.kona.context.common.BeanNotFoundException;
import plus.jdk.kona.context.core.model.FlowGuardAdvised;
import plus.jdk.kona.context.core.model.TargetSource;
import plus.jdk.kona.context.global.BeanRegistryUtil;
import plus.jdk.kona.context.global.FAnnotationApplicationContextFactory;
import plus.jdk.kona.fixture.beans.Counter;
import plus.jdk.kona.fixture.beans.Rate;
import plus.jdk.kona.fixture.beans.Store;

class FApplicationContextTest {

    private static FApplicationContext context;

    @BeforeAll
    static void build() {
        context = FApplicationContextBuilder.build("plus.jdk.kona.fixture.beans");
    }

    @Test
    void looksBeansUpByNameAndType() {
        // A lookup by name alone returns null for an unknown name, while typed lookups with a
        // wrong or absent type throw BeanNotFoundException.
        assertNull(context.getBean("nothing"));
        assertSame(context.getBean("counter"), context.getBean(Counter.class));
        assertSame(context.getBean("tax"), context.getBean("tax", Rate.class));
        // tryGetBean falls back to a lookup by type when the name is unknown, here finding the
        // Counter bean.
        assertSame(context.getBean("counter"), context.tryGetBean("nothing", Counter.class));
        // getBeanOfType maps bean names to beans of the given type, here both Rate beans.
        assertEquals(new HashSet<>(Arrays.asList("tax", "discount")), context.getBeanOfType(Rate.class).keySet());
        assertThrows(BeanNotFoundException.class, () -> context.getBean("tax", Store.class));
        assertThrows(BeanNotFoundException.class, () -> context.getBean(Runnable.class));
    }

    @Test
    void registersBeansOnABuiltContext() {
        FAnnotationApplicationContextFactory writeable =
                (FAnnotationApplicationContextFactory) FApplicationContextBuilder.build("plus.jdk.kona.fixture.beans");
        Counter counter = new Counter();
        writeable.registerSingleton("spareCounter", counter);
        // The registered object becomes the proxy's TargetSource target, not the bean that getBean
        // returns.
        assertSame(counter, ((FlowGuardAdvised) writeable.getBean("spareCounter")).getTargetSource().getTarget());
        // registerClassSingleton names the bean after its class with a lowercase first letter, so
        // Rate becomes rate.
        assertSame(writeable.registerClassSingleton(Rate.class), writeable.getBean("rate"));
        RuntimeException taken = assertThrows(RuntimeException.class,
                () -> writeable.registerBeanDefinition(BeanRegistryUtil.buildClassConstructor(Store.class, "tax")));
        // A name already taken, such as tax, makes registration throw rather than replace the
        // bean.
        assertEquals("beanName already exists: tax", taken.getMessage());
    }

    @Test
    void everyBeanIsAProxyThatCallsItsRawInstance() {
        Store store = context.getBean("inventory", Store.class);
        TargetSource targetSource = ((FlowGuardAdvised) store).getTargetSource();
        assertSame(store, targetSource.getProxy());
        assertEquals(Store.class, targetSource.getTarget().getClass());
        // A setter called on the proxy changes the raw instance, and a checked exception from the
        // raw method reaches the caller unwrapped.
        store.setStock(3);
        assertEquals(3, ((Store) targetSource.getTarget()).getStock());
        IOException closed = assertThrows(IOException.class, store::fail);
        assertEquals("store closed", closed.getMessage());
        assertInstanceOf(FlowGuardAdvised.class, context.getBean("appSetting"));
    }
}
