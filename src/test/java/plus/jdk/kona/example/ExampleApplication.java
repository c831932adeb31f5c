/*
 * Example entry point: builds a context from this class's package, then prints the greeting from
 * the GreetingService bean.
 */
package plus.jdk.kona.example;

import plus.jdk.kona.context.support.FApplicationContext;
import plus.jdk.kona.context.support.FApplicationContextBuilder;

public class ExampleApplication {

    public static void main(String[] args) {
        FApplicationContext context = FApplicationContextBuilder.build(ExampleApplication.class);
        System.out.println(context.getBean(GreetingService.class).greet("kona"));
    }
}
