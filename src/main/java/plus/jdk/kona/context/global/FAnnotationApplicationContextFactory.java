/*
 * Builds an annotation-driven bean container: it scans the configured packages with Reflections
 * and registers the framework's own beans. It then runs each @Registrar class in @Order sequence
 * so that it can add bean definitions, and instantiates every definition. Each bean is built from
 * its definition, passed through the FBeanPostProcessor beans, wrapped in a Javassist proxy and
 * stored in beanMap. After that, annotated fields are injected into both the raw target and the
 * proxy, and @PostConstruct methods run. scanAndInitializeBean must come first, because it sets
 * the reflections and appSetting that every later step reads.
 */
package plus.jdk.kona.context.global;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.reflections.Reflections;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

import plus.jdk.kona.context.FlowContextHolder;
import plus.jdk.kona.context.annotations.ArgumentSource;
import plus.jdk.kona.context.annotations.Order;
import plus.jdk.kona.context.annotations.PostConstruct;
import plus.jdk.kona.context.common.BeanNotFoundException;
import plus.jdk.kona.context.common.Pair;
import plus.jdk.kona.context.core.common.ReflectUtils;
import plus.jdk.kona.context.core.model.FlowGuardAdvised;
import plus.jdk.kona.context.core.model.TargetSource;
import plus.jdk.kona.context.global.arg.resolver.FResourceArgsResolver;
import plus.jdk.kona.context.model.AppSetting;
import plus.jdk.kona.context.model.ArgSourceContext;
import plus.jdk.kona.context.model.BeanDependency;
import plus.jdk.kona.context.model.FBeanDefinition;
import plus.jdk.kona.context.model.ProxyProperties;
import plus.jdk.kona.context.proxy.JavassistDynamicProxy;
import plus.jdk.kona.context.support.ArgsSourceResolver;
import plus.jdk.kona.context.support.FApplicationWriteableContext;
import plus.jdk.kona.context.support.FBeanDefinitionPostProcessor;
import plus.jdk.kona.context.support.FBeanPostProcessor;
import plus.jdk.kona.context.support.LoadOrder;
import plus.jdk.kona.context.support.Registrar;

@Order(LoadOrder.FRAMEWORK_CONFIGURATION)
@Slf4j
public class FAnnotationApplicationContextFactory extends FApplicationWriteableContext {

    /**
     * Proxy factory that wraps every bean created in orchestrateBeanInitialization; it is also
     * registered as a bean so that others can inject it.
     */
    protected final JavassistDynamicProxy dynamicProxy;

    /**
     * Null until scanAndInitializeBean runs, so scanning for registrars before that call has
     * nothing to search.
     */
    protected Reflections reflections;

    /**
     * 已完成属性注入与初始化回调的 bean
     */
    protected final Set<String> initializedBeanNames = new HashSet<>();

    /**
     * Set by scanAndInitializeBean and registered as a singleton by initFrameWorkLocalBeans, so it
     * must be set before that registration.
     */
    @Getter
    protected AppSetting appSetting;

    /**
     * Only the proxy factory is created here; reflections and appSetting stay null until
     * scanAndInitializeBean is called.
     */
    protected FAnnotationApplicationContextFactory() {
        dynamicProxy = new JavassistDynamicProxy();
    }

    /**
     * Mutates the caller's AppSetting lists in place, then builds a parallel Reflections scan
     * restricted by the package filter to the listed base packages.
     */
    @Override
    protected void scanAndInitializeBean(AppSetting appSetting) {
        // Adds the framework's own package and class loader, so its internal @Registrar and
        // resolver classes are found along with user classes.
        appSetting.getBasePackages().add(FlowContextHolder.class.getPackage().getName());
        appSetting.getClassLoaders().add(FlowContextHolder.class.getClassLoader());
        FilterBuilder packageFilter = new FilterBuilder();
        appSetting.getBasePackages().forEach(packageFilter::includePackage);
        ConfigurationBuilder configuration = new ConfigurationBuilder()
                .setParallel(true)
                .setClassLoaders(appSetting.getClassLoaders().toArray(new ClassLoader[0]))
                .forPackages(appSetting.getBasePackages().toArray(new String[0]))
                .filterInputsBy(packageFilter);
        this.reflections = new Reflections(configuration);
        this.appSetting = appSetting;
        // The scanner is stored both here and on the AppSetting before the two-phase bean
        // construction starts.
        this.appSetting.setReflections(reflections);
        scanAndInitializeBeanConstructor(appSetting);
    }

    /**
     * Each object goes through registerSingleton, so it gets a definition, passes the post
     * processors and is stored as a proxy under its generated name. FResourceArgsResolver is
     * instead constructed from its class definition.
     */
    public void initFrameWorkLocalBeans() {
        registerSingleton(BeanRegistryUtil.generateBeanName(AppSetting.class), appSetting);
        registerSingleton(BeanRegistryUtil.generateBeanName(FAnnotationApplicationContextFactory.class), this);
        registerSingleton(BeanRegistryUtil.generateBeanName(JavassistDynamicProxy.class), dynamicProxy);
        registerClassSingleton(FResourceArgsResolver.class);
    }

    /**
     * Definitions must all exist before instantiation, because instantiation resolves dependencies
     * by looking names up in beanDefinitionMap.
     */
    protected void scanAndInitializeBeanConstructor(AppSetting appSetting) {
        scanAndInitializeBeanDefinition();
        initializationRegisterBeans();
    }

    @Override
    public void scanAndInitializeBeanDefinition() {
        // Framework beans are registered first, so registrar factory methods can already receive
        // them as arguments.
        initFrameWorkLocalBeans();
        // Ascending by @Order value; a class without the annotation sorts as LoadOrder.NORMAL, so
        // annotated registrars with a smaller value run before unannotated ones.
        Comparator<Class<?>> comparator = Comparator.comparingInt(o -> o.isAnnotationPresent(Order.class) ? o.getAnnotation(Order.class).value() : LoadOrder.NORMAL);
        BeanRegistryUtil.searchClassByAnnotation(reflections, Registrar.class)
                .stream()
                .sorted(comparator)
                .forEach(beanClass -> {
                    try {
                        Registrar registrarAnnotation = beanClass.getAnnotation(Registrar.class);
                        // The registrar is itself registered and instantiated as a bean, and its
                        // factory method is invoked on the returned proxy.
                        Object registrar = registerClassSingleton(beanClass);
                        Method method = ReflectUtils.getMethod(beanClass, registrarAnnotation.factoryMethodName());
                        if (method == null) {
                            throw new BeanNotFoundException(String.format("BeanDefinitionRegistrar 注解的类 %s 中没有找到 factoryMethodName 方法", beanClass.getName()));
                        }
                        // Factory-method parameters are resolved strictly: a name missing from
                        // beanDefinitionMap fails, while a defined but not yet created bean is
                        // built on demand.
                        Object[] args = resolveConstructArgsValueByParameter(BeanRegistryUtil.buildConstructArgs(method.getParameters()), true).getValue();
                        ReflectUtils.invokeMethod(registrar, method, args);

                    } catch (Exception e) {
                        // Any failure stops the whole registrar pass and reports the registrar
                        // class that caused it.
                        throw new RuntimeException(String.format("在通过 %s 注册 BeanDefinition 时出现错误", beanClass.getName()), e);
                    }
                });
    }

    @Override
    public void initializationRegisterBeans() {
        // 初始化 beanDefinitionPostProcessor
        initializationRegisterBeanLocal(beanDefinitionMap.values().stream().filter(fBeanDefinition -> FBeanDefinitionPostProcessor.class.isAssignableFrom(fBeanDefinition.getBeanClass())).collect(Collectors.toList()));
        // Every FBeanDefinitionPostProcessor created in the first pass sees every definition in
        // turn and may return a replacement.
        getBeanOfType(FBeanDefinitionPostProcessor.class).values().forEach(beanDefinitionPostProcessor -> {
            for (String beanName : beanDefinitionMap.keySet()) {
                FBeanDefinition fBeanDefinition = beanDefinitionPostProcessor.postProcessBeanDefinition(beanDefinitionMap.get(beanName));
                // A returned definition with a different name moves the entry: a definition stored
                // as "a" but returned named "b" leaves only "b" in the map.
                if (!Objects.equals(fBeanDefinition.getBeanName(), beanName)) {
                    beanDefinitionMap.remove(beanName);
                }
                beanDefinitionMap.put(fBeanDefinition.getBeanName(), fBeanDefinition);
            }
        });
        // The second pass covers all definitions; beans already created, such as the post
        // processors, are skipped inside initializationRegisterBeanLocal.
        initializationRegisterBeanLocal(beanDefinitionMap.values());
    }

    /**
     * 扫描出的bean处理
     */
    private void initializationRegisterBeanLocal(Collection<FBeanDefinition> fBeanDefinitions) {
        // determineBeanInitializationSequence fixes the creation order, and dependencies not yet
        // created are also built on demand during constructor resolution.
        BeanRegistryUtil.determineBeanInitializationSequence(fBeanDefinitions)
                .forEach(beanName -> {
                            // A non-null result means the bean already exists, for example from
                            // registration or as another bean's dependency; otherwise that null is
                            // passed on, so the bean is built from its definition.
                            if (getBean(beanName) != null) return;
                            orchestrateBeanInitialization(beanName, getBean(beanName));
                        }
                );
        // initializedBeanNames.add returns false for names already processed, so each bean is
        // injected and called back once across both passes. All injection finishes before any
        // @PostConstruct runs.
        List<Object> beans = beanMap.keySet().stream().filter(initializedBeanNames::add).map(beanMap::get).collect(Collectors.toList());
        // bean 属性注入
        beans.forEach(this::initializeBeanResourceProperties);
        // bean 初始化回调
        beans.forEach(this::orchestrateBeanWithPostConstruct);
    }

    /**
     * 初始化 Bean，处理依赖
     *
     * @param bean 实例Bean
     */
    protected void initializeBeanResourceProperties(Object bean) {
        // Only proxies produced by this factory qualify, since the raw object is reached through
        // the proxy's TargetSource.
        if (!(bean instanceof FlowGuardAdvised)) {
            throw new IllegalArgumentException("bean must be instance of FlowGuardAdvised");
        }
        TargetSource targetSource = ((FlowGuardAdvised) bean).getTargetSource();
        Object rawBeanObj = targetSource.getTarget();
        Arrays.stream(ReflectUtils.getFields(rawBeanObj.getClass())).forEach(field -> {
                    // Any annotation marks a field for injection; a field with no annotations is
                    // left untouched.
                    if (field.getAnnotations().length == 0) return;
                    // The proxy class is passed only so that error messages can name the owning
                    // bean.
                    Object fieldBeanValue = resolveArgsValueByParameter(field.getAnnotations(), field.getType(), field.getName(), bean.getClass());
                    if (fieldBeanValue == null) {
                        throw new IllegalArgumentException("bean not found: " + field.getType().getName());
                    }
                    // rawBean
                    ReflectUtils.setFieldValue(rawBeanObj, field, fieldBeanValue);
                    // proxyBean
                    ReflectUtils.setFieldValue(targetSource.getProxy(), field, fieldBeanValue);
                }
        );
    }

    @Override
    public <T> T tryGetBean(String beanName, Class<T> beanClass) {
        try {
            return getBean(beanName, beanClass);
        } catch (BeanNotFoundException e) {
            return getBean(beanClass);
        }
    }

    /**
     * 为Bean的方法调用 PostConstruct 回调方法
     *
     * @param bean     实例Bean
     */
    protected void orchestrateBeanWithPostConstruct(Object bean) {
        if (!(bean instanceof FlowGuardAdvised)) {
            throw new IllegalArgumentException("bean must be instance of FlowGuardAdvised");
        }
        TargetSource targetSource = ((FlowGuardAdvised) bean).getTargetSource();
        Object rawBeanObj = targetSource.getTarget();
        Arrays.stream(rawBeanObj.getClass().getDeclaredMethods())
                .forEach(method -> {
                    if (!method.isAnnotationPresent(PostConstruct.class)) return;
                    PostConstruct postConstruct = method.getAnnotation(PostConstruct.class);
                    // Each parameter is resolved the same way as an injected field, so a parameter
                    // with no usable annotation is looked up as a bean by its type.
                    Object[] args = new Object[method.getParameters().length];
                    for (int i = 0; i < method.getParameters().length; i++) {
                        Parameter parameter = method.getParameters()[i];
                        Object fieldBeanValue = resolveArgsValueByParameter(parameter.getAnnotations(), parameter.getType(), parameter.getName(), bean.getClass());
                        if (fieldBeanValue == null) {
                            throw new IllegalArgumentException("bean not found: " + parameter.getType().getName());
                        }
                        args[i] = fieldBeanValue;
                    }
                    // call PostConstruct
                    ReflectUtils.invokeMethod(rawBeanObj, method, args);
                }
        );
    }

    @SneakyThrows
    public ArgsSourceResolver tryGetArgResolver(ArgumentSource argumentSource) {
        try {
            return tryGetBean(BeanRegistryUtil.generateBeanName(argumentSource.value()), argumentSource.value());
        } catch (Exception e) {
            Constructor<?> constructor = argumentSource.value().getConstructors()[0];
            Object[] args = new Object[constructor.getParameters().length];
            for (int i = 0; i < constructor.getParameters().length; i++) {
                Parameter parameter = constructor.getParameters()[i];
                args[i] = resolveArgsValueByParameter(parameter.getAnnotations(), parameter.getType(), parameter.getName(), parameter.getType());
            }
            return (ArgsSourceResolver) constructor.newInstance(args);
        }
    }

    /**
     * 解析构造函数参数
     *
     * @param beanDependencies 构造函数参数类型
     * @return 构造函数参数
     */
    @Override
    public Pair<Class<?>[], Object[]> resolveArgsValueByParameter(List<BeanDependency> beanDependencies) {
        if (beanDependencies == null) {
            throw new IllegalArgumentException("beanDependencies must not be null");
        }
        Class<?>[] argClasses = new Class<?>[beanDependencies.size()];
        Object[] args = new Object[beanDependencies.size()];
        for (int i = 0; i < beanDependencies.size(); i++) {
            BeanDependency beanDependency = beanDependencies.get(i);
            argClasses[i] = beanDependency.getBeanClass();
            // beanClass is null here, so a failure message prints null as the owner.
            args[i] = resolveArgsValueByParameter(beanDependency.getAnnotations(), beanDependency.getBeanClass(), beanDependency.getName(), null);
        }
        return new Pair<>(argClasses, args);
    }

    public Object resolveArgsValueByParameter(Annotation[] annotations, Class<?> argClass, String argName, Class<?> beanClass) {
        try {
            for (Annotation annotation : annotations) {
                ArgumentSource argumentSource = annotation.annotationType().getAnnotation(ArgumentSource.class);
                if (argumentSource != null) {
                    ArgsSourceResolver argsSourceResolver = tryGetArgResolver(argumentSource);
                    ArgSourceContext argSourceContext = ArgSourceContext.builder().annotation(annotation).argName(argName).targetClass(argClass).build();
                    if (argsSourceResolver.canResolve(argSourceContext)) {
                        return argsSourceResolver.resolve(argSourceContext);
                    }
                }
            }
            return tryGetBean(BeanRegistryUtil.generateBeanName(argClass), argClass);
        } catch (Exception e) {
            log.error("resolve args value error, annotations:{}, argClass:{}, argName:{}, beanClass:{}", annotations, argClass, argName, beanClass, e);
            throw new RuntimeException(String.format("为 %s 解析入参 %s 失败 ", beanClass == null ? null : beanClass.getName(), argClass.getName()), e);
        }
    }

    /**
     * Resolves by each dependency's own name and then by type, ignoring annotations; a miss builds
     * the bean from its definition on demand, which can recurse. With throwOnNotFound false, the
     * on-demand build is attempted even when no definition exists. The returned types come from
     * the dependencies, not from the resolved objects.
     */
    public Pair<Class<?>[], Object[]> resolveConstructArgsValueByParameter(List<BeanDependency> constructorDependencies, boolean throwOnNotFound) {
        Object[] constructorArgs = new Object[constructorDependencies.size()];
        Class<?>[] constructorArgTypes = new Class<?>[constructorDependencies.size()];
        for (int i = 0; i < constructorArgs.length; i++) {
            BeanDependency beanDependency = constructorDependencies.get(i);
            Object dependency = null;
            try {
                dependency = tryGetBean(beanDependency.getName(), beanDependency.getBeanClass());
            } catch (BeanNotFoundException e) {
                if (throwOnNotFound && !beanDefinitionMap.containsKey(beanDependency.getName())) {
                    throw new RuntimeException(String.format("bean %s (named %s) is not found", beanDependency.getName(), beanDependency.getBeanClass().getName()));
                }
                dependency = orchestrateBeanInitialization(beanDependency.getName(), null);
            }
            constructorArgs[i] = dependency;
            constructorArgTypes[i] = beanDependency.getBeanClass();
        }
        return new Pair<>(constructorArgTypes, constructorArgs);
    }

    public Pair<Class<?>[], Object[]> resolveConstructArgsValueByParameter(List<BeanDependency> constructorDependencies) {
        return resolveConstructArgsValueByParameter(constructorDependencies, true);
    }

    /**
     * 此处直接使用beanDefinition中的构造函数来实例化
     *
     * @param beanName  Bean名称
     * @param bean      已有的Bean实例，为空时按定义创建
     * @return 实例化后的Bean实例
     */
    @SneakyThrows
    private Object orchestrateBeanInitialization(String beanName, Object bean) {
        // Both argument sets are resolved before anything is created, which may recursively create
        // dependency beans even when an existing instance was passed in.
        try {
            FBeanDefinition beanDefinition = beanDefinitionMap.get(beanName);
            // 为构造函数准备参数
            Pair<Class<?>[], Object[]> constructorArgsPair = resolveConstructArgsValueByParameter(beanDefinition.getConstructorArgs());
            // 为代理类的默认构造函数准备参数
            Pair<Class<?>[], Object[]> newInstanceParamPairs = resolveConstructArgsValueByParameter(
                    BeanRegistryUtil.buildConstructArgs(BeanRegistryUtil.getDefaultConstructor(beanDefinition.getBeanClass()).getParameters())
                    , false
            );
            // 实例化对象
            Object rawBeanInstance = bean;
            // A supplied instance is used as is; with delayInitOnUse, the raw instance stays null
            // unless a post processor provides one.
            if (rawBeanInstance == null && !beanDefinition.isDelayInitOnUse()) {
                rawBeanInstance = beanDefinition.getBeanConstructor().create(constructorArgsPair.getValue());
            }
            // 处理 postProcessAfterInitialization 的拓展处理
            Collection<FBeanPostProcessor> postProcessors = getBeanOfType(FBeanPostProcessor.class).values();
            // Each post processor may replace the instance, and the last one's result is what the
            // invoker and the proxy receive.
            for (FBeanPostProcessor postProcessor : postProcessors) {
                rawBeanInstance = postProcessor.postProcessAfterInitialization(beanName, rawBeanInstance);
            }
            // 回填执行器被增强后的rawBean
            beanDefinition.getInvoker().setRawBeanInstance(rawBeanInstance);
            // 生成代理类的参数
            ProxyProperties proxyProperties = ProxyProperties
                    .builder()
                    .invoker((proxy, method, args) -> beanDefinition.getInvoker().invoke(proxy, method, args))
                    .instance(rawBeanInstance)
                    .constructArgs(newInstanceParamPairs)
                    .interfaceTypes(beanDefinition.getInterfaceClasses())
                    .targetSourcePostProcessor(beanDefinition.getTargetSourcePostProcessor())
                    .build();
            // 创建代理类
            Object beanInstance = dynamicProxy.acquireProxy(beanDefinition.getBeanClass(), proxyProperties);
            // The proxy, not the raw instance, is stored, and it replaces any earlier entry under
            // this name.
            beanMap.put(beanName, beanInstance);
            return beanInstance;
        } catch (Exception e) {
            // Wraps every failure, including a missing definition, with the bean name.
            throw new RuntimeException("something went wrong on initialization bean " + beanName, e);
        }
    }

    /**
     * If the name already exists, a definition of the same class is ignored and the first one is
     * kept, while a different class fails. Storage uses the definition's own name, so calling with
     * "x" and a definition named "y" checks "x" but stores "y".
     */
    public synchronized void registerBeanDefinition(String beanName, FBeanDefinition beanDefinition) {
        if (beanDefinitionMap.containsKey(beanName)) {
            if (!beanDefinitionMap.get(beanName).getBeanClass().equals(beanDefinition.getBeanClass())) {
                throw new RuntimeException("beanName already exists: " + beanName);
            }
            return;
        }
        // 内部 FBeanDefinitionPostProcessor
        if (FBeanDefinitionPostProcessor.class.isAssignableFrom(beanDefinition.getBeanClass()) && beanDefinition.getOrder() == LoadOrder.NORMAL) {
            beanDefinition.setOrder(LoadOrder.BEAN_DEFINITION_REGISTRY);
        }
        // 内部 FBeanPostProcessor
        if (FBeanPostProcessor.class.isAssignableFrom(beanDefinition.getBeanClass()) && beanDefinition.getOrder() == LoadOrder.NORMAL) {
            beanDefinition.setOrder(LoadOrder.BEAN_POST_PROCESSOR);
        }
        beanDefinitionMap.put(beanDefinition.getBeanName(), beanDefinition);
    }

    /**
     * Builds a definition named after the class and registers it without instantiating it.
     */
    private synchronized void registerBeanDefinition(Class<?> clazz) {
        String beanName = BeanRegistryUtil.generateBeanName(clazz);
        FBeanDefinition beanDefinition = BeanRegistryUtil.buildClassConstructor(clazz, beanName);
        registerBeanDefinition(beanDefinition.getBeanName(), beanDefinition);
    }

    @Override
    public <T> void registerSingleton(String beanName, T bean) {
        FBeanDefinition beanDefinition = BeanRegistryUtil.buildClassConstructor(bean.getClass(), beanName);
        registerBeanDefinition(beanName, beanDefinition);
        orchestrateBeanInitialization(beanName, bean);
    }

    /**
     * Registers and immediately creates the bean from its class, returning the proxy rather than
     * the raw object.
     */
    public Object registerClassSingleton(Class<?> clazz) {
        FBeanDefinition beanDefinition = BeanRegistryUtil.buildClassConstructor(clazz, BeanRegistryUtil.generateBeanName(clazz));
        registerBeanDefinition(beanDefinition);
        return orchestrateBeanInitialization(beanDefinition.getBeanName(), null);
    }

    @Override
    public void registerBeanDefinition(FBeanDefinition beanDefinition) {
        registerBeanDefinition(beanDefinition.getBeanName(), beanDefinition);
    }
}
