/*
 * Static string helper: isEmpty is true for null or zero-length text, but not for whitespace.
 */
package plus.jdk.kona.context.core.common;

/**
 * @description: 字符串工具类
 **/
public class StringUtils {

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }

}
