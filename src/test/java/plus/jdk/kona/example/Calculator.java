/*
 * Service bean that adds two ints, injected into GreetingService by type.
 */
package plus.jdk.kona.example;

import plus.jdk.kona.context.annotations.Service;

@Service
public class Calculator {

    public int add(int a, int b) {
        return a + b;
    }
}
