package plus.jdk.kona.context.core.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 代理对象与其原始bean实例
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetSource {
    /**
     * 原始bean实例
     */
    private Object target;

    /**
     * 代理对象
     */
    private Object proxy;
}
