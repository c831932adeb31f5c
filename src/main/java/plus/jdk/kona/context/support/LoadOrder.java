/*
 * Order constants that containers can sort loading by, spaced 10000 apart from -80000 to -40000,
 * followed by WATERLINE at 0 and NORMAL at 1.
 */
package plus.jdk.kona.context.support;

/**
 * bean加载的顺序, 不同容器实现, 可以根据这个顺序完成加载
 *
 */
public interface LoadOrder {
    int BEAN_DEFINITION_REGISTRY = -80000;
    int ARG_SOURCE_RESOLVER = -70000;
    int FRAMEWORK_CONFIGURATION = -60000;
    int CONFIGURATION = -50000;
    int BEAN_POST_PROCESSOR = -40000;

    int WATERLINE = 0;
    int NORMAL = 1;
}
