/*
 * Holds the greeting prefix; Lombok @Data generates its getter and setter.
 */
package plus.jdk.kona.example;

import lombok.Data;

@Data
public class Greeting {
    private String prefix;
}
