/*
 * Configuration whose @Bean method makes the Greeting bean, which takes the method's name, with
 * the prefix Hello.
 */
package plus.jdk.kona.example;

import plus.jdk.kona.context.annotations.Bean;
import plus.jdk.kona.context.annotations.Configuration;

@Configuration
public class ExampleConfiguration {

    @Bean
    public Greeting greeting() {
        Greeting greeting = new Greeting();
        greeting.setPrefix("Hello");
        return greeting;
    }
}
