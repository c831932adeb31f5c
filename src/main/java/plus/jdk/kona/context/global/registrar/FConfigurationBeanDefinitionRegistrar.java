/*
 * Registers a bean definition for each class found with the annotations listed in its Registrar
 * annotation. For each such class it then registers one more definition per declared method that
 * carries a method-bean annotation. Each method definition gets a constructor that fetches the
 * configuration bean from the application context and invokes the method on it with the resolved
 * arguments. registerBeanDefinitions drives the whole pass, and the other methods are called from
 * it and can be overridden.
 */
package plus.jdk.kona.context.global.registrar;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Stream;

import lombok.Getter;

import plus.jdk.kona.context.annotations.Bean;
import plus.jdk.kona.context.annotations.Configuration;
import plus.jdk.kona.context.annotations.Order;
import plus.jdk.kona.context.common.BeanConstructor;
import plus.jdk.kona.context.global.BeanRegistryUtil;
import plus.jdk.kona.context.model.AppSetting;
import plus.jdk.kona.context.model.BeanDependency;
import plus.jdk.kona.context.model.FBeanDefinition;
import plus.jdk.kona.context.support.FApplicationWriteableContext;
import plus.jdk.kona.context.support.LoadOrder;
import plus.jdk.kona.context.support.MethodBeanDefFilter;
import plus.jdk.kona.context.support.Registrar;

@Order(LoadOrder.BEAN_DEFINITION_REGISTRY)
@Registrar(
        value = Configuration.class,
        methodBeanAnno = Bean.class
)
public class FConfigurationBeanDefinitionRegistrar {

    protected final FApplicationWriteableContext applicationContext;

    /**
     * Order given to configuration classes left at LoadOrder.NORMAL; subclasses may assign another
     * value, which is read through the Lombok getter.
     */
    @Getter
    protected Integer configurationBeanOrder = LoadOrder.CONFIGURATION;

    protected FConfigurationBeanDefinitionRegistrar(FApplicationWriteableContext applicationWriteableContext) {
        this.applicationContext = applicationWriteableContext;
    }

    protected void registerBeanDefinitions() {
        AppSetting appSetting = applicationContext.getAppSetting();
        // Read from the runtime class, so a subclass annotated with its own Registrar changes
        // which class annotations are scanned.
        Registrar registrar = getClass().getAnnotation(Registrar.class);
        for (Class<? extends Annotation> annotationClazz : registrar.value()) {
            BeanRegistryUtil.scanBeanDefinition(
                    appSetting,
                    annotationClazz,
                    annotationClass -> BeanRegistryUtil.searchClassByAnnotation(appSetting.getReflections(), annotationClass)
                            .forEach(clazz -> {
                                FBeanDefinition beanDefinition = BeanRegistryUtil.buildBeanDefinition(annotationClass, clazz);
                                // Only definitions at NORMAL are moved, so a configuration class
                                // with an explicit order keeps it; with the field unchanged,
                                // NORMAL becomes CONFIGURATION.
                                if (beanDefinition.getOrder() == LoadOrder.NORMAL) {
                                    beanDefinition.setOrder(getConfigurationBeanOrder());
                                }
                                // The configuration definition is registered before its method
                                // beans, whose definitions then refer to it by its bean name.
                                registerBeanDefinition(beanDefinition);
                                // register components inside of configuration
                                buildConfigurationMethodConstructor(applicationContext, clazz, beanDefinition);
                            })
            );
        }
    }

    protected FBeanDefinition buildMethodBeanConstructor(Method method, String beanName, Class<?> declaringClass, String configurationBeanName) {
        // Two separate lists are built from the same parameters so that adding the configuration
        // dependency below leaves the constructor arguments untouched.
        List<BeanDependency> constructArgs = BeanRegistryUtil.buildConstructArgs(method.getParameters());
        List<BeanDependency> dependenciesList = BeanRegistryUtil.buildConstructArgs(method.getParameters());
        // The configuration bean is a dependency but not an argument, because it is the receiver
        // the method is invoked on.
        dependenciesList.add(BeanDependency.builder()
                .name(configurationBeanName)
                .beanClass(declaringClass)
                .build());
        return FBeanDefinition.builder()
                .beanName(beanName).beanClass(method.getReturnType())
                .constructorArgs(constructArgs)
                .dependencies(dependenciesList)
                .beanConstructor(buildConstructor(method, declaringClass, configurationBeanName)).build();
    }

    protected BeanConstructor<?> buildConstructor(Method method, Class<?> declaringClass, String configurationBeanName) {
        return args -> {
            // The configuration bean is looked up each time the constructor runs, not when the
            // definition is built.
            Object configurationBean = applicationContext.getBean(configurationBeanName, declaringClass);
            method.setAccessible(true);
            return method.invoke(configurationBean, args);
        };
    }

    protected void buildConfigurationMethodConstructor(FApplicationWriteableContext applicationWriteableContext, Class<?> clazz, FBeanDefinition configurationBeanDefinition) {
        Registrar registrar = getClass().getAnnotation(Registrar.class);
        for (Class<? extends Annotation> annotationClazz : registrar.methodBeanAnno()) {
            MethodBeanDefFilter methodBeanDefFilter = new MethodBeanDefFilter(annotationClazz);
            // getDeclaredMethods returns methods of every access level but no inherited ones, so
            // declaringClass always equals clazz here.
            Stream.of(clazz.getDeclaredMethods()).forEach(method -> {
                Class<?> declaringClass = method.getDeclaringClass();

                Annotation annotation = methodBeanDefFilter.findFBeanAnnotation(method);
                // Methods without the method-bean annotation produce no definition.
                if (annotation == null) {
                    return;
                }

                // Makes non-public bean methods callable when the bean constructor later invokes
                // them.
                method.setAccessible(true);

                String beanName = BeanRegistryUtil.generateBeanName(method, annotation);
                FBeanDefinition beanDefinition = buildMethodBeanConstructor(
                        method,
                        beanName,
                        declaringClass,
                        configurationBeanDefinition.getBeanName()
                );
                registerBeanDefinition(beanDefinition);
            });
        }
    }

    protected void registerBeanDefinition(FBeanDefinition beanDefinition) {
        applicationContext.registerBeanDefinition(beanDefinition);
    }
}
