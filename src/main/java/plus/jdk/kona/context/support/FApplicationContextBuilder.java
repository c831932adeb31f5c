/*
 * Creates an application context by turning reference classes or package names into an AppSetting
 * of base packages. It loads the FApplicationContext implementation through FlowFactoriesLoader
 * and runs its scan on that setting. Every public entry ends in the private build, so the argument
 * checks happen before any loading.
 */
package plus.jdk.kona.context.support;

import java.util.Arrays;
import java.util.HashSet;

import plus.jdk.kona.context.global.FlowFactoriesLoader;
import plus.jdk.kona.context.model.AppSetting;

/**
 * 应用上下文构造器
 *
 */
public class FApplicationContextBuilder {

    private static FApplicationContext build(AppSetting appSetting) {
        if (appSetting == null) {
            throw new IllegalArgumentException("AppSetting cannot be null.");
        }

        // The concrete context class is not fixed here; the loader chooses it using this class's
        // class loader, and scanAndInitializeBean must run before the context is returned.
        FApplicationContext context = FlowFactoriesLoader.loadFactory(
                FApplicationContext.class, FApplicationContext.class.getClassLoader());
        context.scanAndInitializeBean(appSetting);
        return context;
    }

    /**
     * 使用类所在包构建上下文
     *
     * @param classes 参考类
     * @return 应用上下文
     */
    public static FApplicationContext build(Class<?>... classes) {
        if (classes == null || classes.length == 0) {
            throw new IllegalArgumentException("Class cannot be null.");
        }

        // Each class contributes only its package name. For example, two classes in the same
        // package become one base package after the HashSet below.
        return build(Arrays.stream(classes).map(aClass -> aClass.getPackage().getName()).toArray(String[]::new));
    }

    /**
     * 使用包名构建上下文
     *
     * @param packageNames 包名
     * @return 应用上下文
     */
    public static FApplicationContext build(String... packageNames) {
        if (packageNames == null || packageNames.length == 0) {
            throw new IllegalArgumentException("Package name cannot be null or empty.");
        }

        AppSetting appSetting = new AppSetting();
        appSetting.setBasePackages(new HashSet<>(Arrays.asList(packageNames)));
        return build(appSetting);
    }
}
