package plus.jdk.kona.context.core.common;

import java.util.Base64;

public class Base64Utils {

    /**
     * 将字节数组编码为Base64字符串
     * @param src 原始字节数组
     * @return Base64编码后的字符串
     */
    public static String encodeToString(byte[] src) {
        // 使用JDK的Base64编码器进行编码
       return Base64.getEncoder().encodeToString(src);
    }

    /**
     * 将Base64字符串解码为字节数组
     * @param src Base64编码的字符串
     * @return 解码后的字节数组，src为null时返回null
     */
    public static byte[] decodeFromString(String src) {
        if(src == null){
            return null;
        }
        // 使用JDK的Base64解码器进行解码
        return Base64.getDecoder().decode(src);
    }


}
