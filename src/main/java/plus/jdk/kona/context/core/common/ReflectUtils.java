/*
 * Reflection helpers that walk a class and its superclasses to collect fields or find a method by
 * name, and that set fields or call methods after forcing access; checked exceptions escape
 * unchecked through SneakyThrows.
 */
package plus.jdk.kona.context.core.common;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;

/**
 * 反射工具类
 */
public class ReflectUtils {

    /**
     * 获取注解属性值，注解没有该属性时返回null
     */
    public static Object getAnnotationValue(Annotation annotation, String name) {
        // Annotation attributes are methods of annotationType(), and they are called on the
        // annotation object itself with no arguments.
        Method method = getMethod(annotation.annotationType(), name);
        return method == null ? null : invokeMethod(annotation, method, new Object[0]);
    }

    /**
     * 获取类及其父类声明的全部字段
     */
    public static Field[] getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // The chain ends after Object and never visits interfaces; fields of the subclass come
        // before inherited ones, and private and static fields are included.
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            fields.addAll(Arrays.asList(current.getDeclaredFields()));
        }
        return fields.toArray(new Field[0]);
    }

    /**
     * 设置字段值
     */
    @SneakyThrows
    public static void setFieldValue(Object target, Field field, Object value) {
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * 在类及其父类中查找指定名称的方法，找不到时返回null
     */
    public static Method getMethod(Class<?> clazz, String name) {
        // Matches on name only and returns the first hit, searching the subclass before its
        // superclasses, so overloads are not told apart and the winner depends on
        // getDeclaredMethods order.
        for (Class<?> current = clazz; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * 调用方法，方法自身抛出的异常原样抛出
     */
    @SneakyThrows
    public static Object invokeMethod(Object target, Method method, Object[] args) {
        // Lets non-public methods be called; below, the reflection wrapper is removed, so callers
        // see the exception the method itself threw.
        method.setAccessible(true);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
