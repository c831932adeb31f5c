/*
 * Greets a name using the Greeting passed to its constructor and a sum that the injected
 * Calculator computes at init.
 */
package plus.jdk.kona.example;

import plus.jdk.kona.context.annotations.PostConstruct;
import plus.jdk.kona.context.annotations.Resource;
import plus.jdk.kona.context.annotations.Service;

@Service
public class GreetingService {

    private final Greeting greeting;

    @Resource
    private Calculator calculator;

    private int answer;

    public GreetingService(Greeting greeting) {
        this.greeting = greeting;
    }

    @PostConstruct
    public void init() {
        // calculator is a @Resource field, so this method must run after field injection.
        answer = calculator.add(40, 2);
    }

    public String greet(String name) {
        return greeting.getPrefix() + ", " + name + "! The answer is " + answer + ".";
    }
}
