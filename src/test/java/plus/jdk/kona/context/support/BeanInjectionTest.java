/*
 * Checks how one context built from the OrderService fixture names, creates and wires beans:
 * constructor arguments, @Bean methods, @Resource fields by name or type, @PostConstruct, argument
 * sources and creation order. The context and the orders bean are built once in @BeforeAll and
 * shared by all tests, so no test should change them.
 */
package plus.jdk.kona.context.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import plus.jdk.kona.context.annotations.Resource;
import plus.jdk.kona.context.model.ArgSourceContext;
import plus.jdk.kona.fixture.beans.Counter;
import plus.jdk.kona.fixture.beans.Early;
import plus.jdk.kona.fixture.beans.Late;
import plus.jdk.kona.fixture.beans.OrderService;
import plus.jdk.kona.fixture.beans.Rate;
import plus.jdk.kona.fixture.beans.Store;
import plus.jdk.kona.fixture.beans.Upper;

class BeanInjectionTest {

    private static FApplicationContext context;

    private static OrderService orders;

    @BeforeAll
    static void build() {
        context = FApplicationContextBuilder.build(OrderService.class);
        orders = context.getBean("orders", OrderService.class);
    }

    @Test
    void servicesAndComponentsAreNamedAndGetTheirConstructorArguments() {
        assertInstanceOf(Counter.class, context.getBean("counter"));
        assertInstanceOf(Store.class, context.getBean("inventory"));
        // Store is registered as inventory, so its default name store finds nothing, and getBean
        // by name returns null instead of throwing.
        assertNull(context.getBean("store"));
        assertSame(context.getBean("counter"), orders.getCounter());
        assertSame(context.getBean("inventory"), orders.getStore());
        assertSame(context.getBean("tax"), orders.getRate());
    }

    @Test
    void beanMethodsOfAConfigurationMakeBeans() {
        assertEquals(20, context.getBean("tax", Rate.class).getPercent());
        // @Provide is meta-annotated @Bean; its Store parameter is injected
        assertEquals(5, context.getBean("discount", Rate.class).getPercent());
    }

    @Test
    void resourceFieldsAreInjectedByNameOrType() {
        assertSame(context.getBean("discount"), orders.getDiscount());
        assertSame(context.getBean("counter"), orders.getFieldCounter());
    }

    @Test
    void postConstructRunsAfterInjectionWithItsParametersInjected() {
        // The fixture's @PostConstruct method sets this string, so a wrong value means that method
        // ran before injection finished.
        assertEquals("READY 0 5", orders.getInitializedWith());
    }

    @Test
    void argumentSourcesResolveAnnotatedFields() throws NoSuchFieldException {
        assertEquals("KONA", orders.getLabel());
        Upper upper = OrderService.class.getDeclaredField("label").getAnnotation(Upper.class);
        ArgSourceContext argSourceContext = ArgSourceContext.builder().annotation(upper).build();
        // getAnnotation throws IllegalArgumentException when asked for a type other than the
        // annotation it holds, here Upper rather than Resource.
        assertThrows(IllegalArgumentException.class, () -> argSourceContext.getAnnotation(Resource.class));
    }

    @Test
    void orderSortsCreationWithinALayer() {
        // Creation stamps show Early is made before Late, because their order values decide the
        // order within one dependency layer.
        assertTrue(context.getBean(Early.class).getCreated() < context.getBean(Late.class).getCreated());
    }
}
