/*
 * Carries an annotation with the class and argument name it relates to, and returns that
 * annotation typed by a caller-given class.
 */
package plus.jdk.kona.context.model;

import java.lang.annotation.Annotation;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ArgSourceContext {
    private Annotation annotation;

    private Class<?> targetClass;

    private String argName;

    @SuppressWarnings("unchecked")
    public <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
        // Requires the exact annotation type, not a supertype; a null annotation field fails here
        // with NullPointerException.
        if (annotationClass != annotation.annotationType()) {
            throw new IllegalArgumentException(String.format("annotationClass %s is not match with %s",
                    annotationClass.getName(), annotation.getClass().getName()));
        }
        return annotationClass.cast(annotation);
    }
}
