/*
 * Builds a context from the extension fixtures and checks its hooks. A bean post processor records
 * beans and replaces one, a bean definition post processor renames and wraps a definition, and a
 * registrar adds a definition. The context is built once and shared by all tests.
 */
package plus.jdk.kona.context.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import plus.jdk.kona.context.core.model.FlowGuardAdvised;
import plus.jdk.kona.fixture.extension.Audit;
import plus.jdk.kona.fixture.extension.Extra;
import plus.jdk.kona.fixture.extension.Marker;
import plus.jdk.kona.fixture.extension.Message;
import plus.jdk.kona.fixture.extension.Renamer;
import plus.jdk.kona.fixture.extension.Ticket;

class ExtensionTest {

    private static FApplicationContext context;

    @BeforeAll
    static void build() {
        context = FApplicationContextBuilder.build(Audit.class);
    }

    @Test
    void beanPostProcessorSeesLaterBeansAndMayReplaceThem() {
        Audit audit = context.getBean(Audit.class);
        assertTrue(audit.getSeen().containsAll(Arrays.asList("message", "pass", "extra")), audit.getSeen().toString());
        // The post processor sees only beans created after it, so its own name, audit, is not in
        // the list.
        assertFalse(audit.getSeen().contains("audit"));
        assertEquals("replaced", context.getBean(Message.class).getText());
    }

    @Test
    void beanDefinitionPostProcessorRewritesDefinitions() {
        assertEquals(1, context.getBean(Renamer.class).getInitCalls());
        // The definition post processor moves the Ticket bean to the name pass, so ticket finds
        // nothing, and the pass bean also carries the Marker interface.
        assertNull(context.getBean("ticket"));
        Object pass = context.getBean("pass");
        assertInstanceOf(Ticket.class, pass);
        assertInstanceOf(Marker.class, pass);
        assertEquals("advised raw", ((Ticket) ((FlowGuardAdvised) pass).getTargetSource().getTarget()).getLabel());
    }

    @Test
    void registrarRegistersDefinitions() {
        assertNotNull(context.getBean("extraRegistrar"));
        assertInstanceOf(Extra.class, context.getBean("extra"));
    }
}
