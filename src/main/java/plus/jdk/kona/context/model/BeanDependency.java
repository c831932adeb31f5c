package plus.jdk.kona.context.model;

import java.lang.annotation.Annotation;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BeanDependency {
    /**
     * the name of bean
     */
    private String name;

    /**
     * the bean class
     */
    private Class<?> beanClass;

    /**
     * dependencies annotations
     */
    private Annotation[] annotations;
}
