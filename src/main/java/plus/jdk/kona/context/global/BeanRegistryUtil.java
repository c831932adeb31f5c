/*
 * Turns annotated classes into bean definitions and computes an order in which beans can be
 * created, dependencies first. Scanning finds annotation types that carry a given annotation and
 * passes each one to a consumer. A class found by annotation becomes an FBeanDefinition: its name
 * comes from the annotation's value or from the class name, and its dependencies come from the
 * parameters of its sole constructor. determineBeanInitializationSequence resolves dependency
 * names against the definitions, falling back to a unique type match. It then sorts the
 * definitions topologically in layers and orders each layer by getOrder().
 */
package plus.jdk.kona.context.global;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

import plus.jdk.kona.context.annotations.Resource;
import plus.jdk.kona.context.core.common.ReflectUtils;
import plus.jdk.kona.context.core.common.StringUtils;
import plus.jdk.kona.context.model.AppSetting;
import plus.jdk.kona.context.model.BeanDependency;
import plus.jdk.kona.context.model.FBeanDefinition;
import plus.jdk.kona.context.support.FGraphNode;

/**
 * Holds no state; every method is static and shares nothing between calls.
 */
public class BeanRegistryUtil  {


    /**
     * 扫描指定annotationClass所在的类文件
     */
    public static <T extends Annotation> void scanBeanDefinition(AppSetting appSetting,Class<T> annotationClass,Consumer<Class<? extends Annotation>> consumer){
        // One base package may map to several classpath URLs, so the per-package collections are
        // flattened into a single list that bounds the Reflections scan.
        List<URL> urls = appSetting.getBasePackages().stream().map(basePackage -> ClasspathHelper.forPackage(basePackage))
            .flatMap(Collection::stream).collect(Collectors.toList());
        Reflections reflections = new Reflections(new ConfigurationBuilder().setUrls(urls));
        // Reflections reports types carrying annotationClass, including annotation types annotated
        // with it; only those annotation types are kept, so the consumer never receives ordinary
        // classes from the scan.
        Set<Class<?>> classSet = reflections.getTypesAnnotatedWith(annotationClass)
            .stream().filter(Class::isAnnotation).collect(Collectors.toSet());
        // annotationClass itself is added so the consumer also sees the base annotation; consumer
        // calls follow set iteration order, which is unspecified.
        classSet.add(annotationClass);
        for (Class<?> clazz : classSet) {
            //noinspection unchecked
            consumer.accept((Class<? extends Annotation>) clazz);
        }
    }

    /**
     * 扫描指定annotationClass所在的类文件并初始化
     */
    public static void scanAndInitializes(AppSetting appSetting,List<Class<? extends Annotation>> annotationClasses,Consumer<Class<? extends Annotation>> consumer) {
        // Each entry gets its own scan and Reflections instance, so an annotation type carrying
        // two listed annotations reaches the consumer once per entry.
        annotationClasses.forEach(annotationClass -> scanBeanDefinition(appSetting,annotationClass,consumer));
    }



    /**
     * 根据已有注解搜索类
     */
    public static List<Class<?>> searchClassByAnnotation(Reflections reflections, Class<? extends Annotation> annotation) {
        // Drops annotation types and keeps only classes on which Java reflection sees the
        // annotation, either directly or through @Inherited from a superclass.
        return reflections.getTypesAnnotatedWith(annotation).stream()
            .filter(clazz -> !clazz.isAnnotation() && clazz.isAnnotationPresent(annotation)).collect(Collectors.toList());
    }

    /**
     * 构建BeanDefinition
     */
    public static FBeanDefinition buildBeanDefinition(Class<? extends Annotation> annotationClass, Class<?> clazz) {
        // getAnnotation yields null when the class lacks this annotation; generateBeanName then
        // falls back to the class-derived name.
        Annotation annotation = clazz.getAnnotation(annotationClass);
        String beanName = generateBeanName(clazz, annotation);
        // 获取参数
        return buildClassConstructor(clazz, beanName);
    }

    /**
     * 构建方法名字
     */
    public static String generateBeanName(Method method, Annotation annotation) {
        // Without an annotation, or with a value element that StringUtils.isEmpty accepts, the
        // method name becomes the bean name; otherwise the value is used verbatim.
        if (annotation == null) {
            return method.getName();
        }
        Object value = ReflectUtils.getAnnotationValue(annotation, "value");
        if (StringUtils.isEmpty((String) value)) {
            return method.getName();
        }
        return value.toString();
    }

    /**
     * 构建类名字
     */
    public static String generateBeanName(Class<?> clazz, Annotation annotation) {
        // Same rule as the method variant, but the fallback is the class-derived name.
        if (annotation == null) {
            return generateBeanName(clazz);
        }
        Object value = ReflectUtils.getAnnotationValue(annotation, "value");
        if (StringUtils.isEmpty((String) value)) {
            return generateBeanName(clazz);
        }
        return value.toString();
    }

    /**
     * Lowercases only the first character of the simple name, e.g. UserService gives userService
     * and URLParser gives uRLParser.
     */
    public static String generateBeanName(Class<?> clazz) {
        if(clazz == null) {
            throw new IllegalArgumentException("Class cannot be null");
        }
        String className = clazz.getSimpleName();
        // Anonymous classes have an empty simple name, so they are rejected here.
        if (className.isEmpty()) {
            throw new IllegalArgumentException("Class name cannot be empty");
        }

        // 首字母转小写
        return Character.toLowerCase(className.charAt(0)) + className.substring(1);
    }

    /**
     * 构建bean的生成函数
     */
    public static FBeanDefinition buildClassConstructor(Class<?> clazz, String beanName) {
        Constructor<?> constructor = getDefaultConstructor(clazz);
        List<BeanDependency> constructArgs = buildConstructArgs(constructor.getParameters());
        // Each buildConstructArgs call creates fresh BeanDependency objects, so constructorArgs
        // and dependencies hold equal but separate elements.
        List<BeanDependency> dependencyList = buildConstructArgs(constructor.getParameters());
        return FBeanDefinition.builder()
            .beanName(beanName)
            .beanClass(clazz)
            .constructorArgs(constructArgs)
            .dependencies(dependencyList)
            .beanConstructor(constructor::newInstance)
            .build();
    }

    /**
     * 获取默认构造函数
     */
    public static Constructor<?> getDefaultConstructor(Class<?> clazz) {
        try {
            Constructor<?>[] constructors = clazz.getDeclaredConstructors();
            // Exactly one declared constructor is required, with or without parameters.
            if(constructors.length > 1) {
                throw new RuntimeException("Bean Class " + clazz.getName() + " has more than one constructor");
            }
            // Lets the stored newInstance reference invoke the constructor even when it is not
            // public.
            constructors[0].setAccessible(true);
            return constructors[0];
        } catch (Exception e) {
            // Every failure in the try, including the several-constructors case and an empty
            // constructor array, surfaces as this one exception.
            throw new RuntimeException("Bean Class " + clazz.getName() + " has no default constructor");
        }
    }

    /**
     * 构建默认构造函数参数
     */
    public static List<BeanDependency> buildConstructArgs(Class<?> clazz) {
        return buildConstructArgs(getDefaultConstructor(clazz).getParameters());
    }

    public static List<BeanDependency> buildConstructArgs(Parameter[] parameters) {
        List<BeanDependency> constructArgs = new ArrayList<>();
        // Parameters are mapped in declaration order, so element i of the result describes
        // constructor argument i.
        Stream.of(parameters).forEach(parameter -> {
            String paramBeanName = buildParameterBeanName(parameter);
            constructArgs.add(BeanDependency.builder()
                .name(paramBeanName)
                .annotations(parameter.getAnnotations())
                .beanClass(parameter.getType())
                .build());
        });
        return constructArgs;
    }

    /**
     * 构建方法参数名
     */
    public static String buildParameterBeanName(Parameter parameter) {
        Resource resource = parameter.getAnnotation(Resource.class);
        // A @Resource value other than the exact empty string names the dependency; otherwise the
        // parameter type decides, e.g. an OrderRepository parameter becomes orderRepository.
        return (resource != null && !Objects.equals(resource.value(), "")) ? resource.value() : generateBeanName(parameter.getType());
    }

    /**
     * 修正依赖：名称找不到对应bean时，按类型匹配唯一的bean
     */
    protected static <T extends FGraphNode> void fixBeanDependency(Collection<T> beanDefinitions) {
        // Collectors.toMap throws IllegalStateException if two definitions share a bean name.
        Map<String, T> beanDefinitionMap = beanDefinitions.stream()
            .collect(Collectors.toMap(FGraphNode::getBeanName, beanDefinition -> beanDefinition));
        for (FGraphNode beanDefinition : beanDefinitions) {
            // Dependencies are rewritten in place, so callers see resolved names on the same
            // objects afterwards.
            beanDefinition.getDependencies().forEach(dependency -> {
                try {
                    // A name match wins outright, without checking that the named bean's class
                    // fits the dependency type.
                    if (beanDefinitionMap.containsKey(dependency.getName())) {
                        return;
                    }
                    // Type fallback: any bean whose class is the dependency type or a subtype.
                    // Example: dependency userRepository of type UserRepository, no bean by that
                    // name, one bean jdbcUserRepo implementing it, so the dependency becomes
                    // jdbcUserRepo with that class.
                    List<FGraphNode> fBeanDefinitions = beanDefinitionMap.values().stream()
                        .filter(bean -> dependency.getBeanClass().isAssignableFrom(bean.getBeanClass()))
                        .collect(Collectors.toList());
                    if (fBeanDefinitions.size() > 1) {
                        throw new RuntimeException("Bean Class " + beanDefinition.getBeanClass() + " has more than one bean");
                    }
                    dependency.setName(fBeanDefinitions.get(0).getBeanName());
                    dependency.setBeanClass(fBeanDefinitions.get(0).getBeanClass());
                } catch (Exception e) {
                    // Both the several-candidates exception and the IndexOutOfBoundsException from
                    // get(0) on zero candidates are caught and rethrown as this single exception.
                    throw new RuntimeException("Bean Class " + beanDefinition.getBeanName() + " has dependency on " + dependency.getBeanClass() + " but it is not a bean");
                }
            });
        }
    }

    /**
     * Returns every bean name once, flattened from dependency-first layers with each layer sorted
     * by getOrder(); throws on duplicate names, unresolved or ambiguous dependencies, and cycles.
     */
    public static <T extends FGraphNode> List<String> determineBeanInitializationSequence(Collection<? extends FGraphNode> beanDefinitions) {
        // 1.进行依赖转换
        Map<String, FGraphNode> beanDefinitionMap = beanDefinitions.stream()
            .collect(Collectors.toMap(FGraphNode::getBeanName, beanDefinition -> beanDefinition));
        // Must run before the graph is built, because it rewrites dependency names in place and
        // the steps below read the rewritten names.
        fixBeanDependency(beanDefinitions);

        // 2.构建图和入度表
        Set<String> allBeanNames = new HashSet<>();
        Map<String, Set<String>> uniqueDependencies = new HashMap<>();
        // 首先收集所有Bean名称
        for (FGraphNode bean : beanDefinitions) {
            allBeanNames.add(bean.getBeanName());
        }
        // 去重并验证依赖
        for (FGraphNode bean : beanDefinitions) {
            String beanName = bean.getBeanName();
            // A set, so two constructor arguments resolved to the same bean count as one
            // prerequisite in the in-degree.
            Set<String> deps = new HashSet<>();

            if (bean.getDependencies() != null) {
                for (BeanDependency arg : bean.getDependencies()) {
                    String depBeanName = arg.getName();
                    deps.add(depBeanName);
                    // 验证依赖是否存在
                    if (!allBeanNames.contains(depBeanName)) {
                        throw new RuntimeException("Missing dependency: " + depBeanName + " required by " + beanName);
                    }
                }
            }
            uniqueDependencies.put(beanName, deps);
        }
        // 3.计算入度和构建图
        Map<String, List<String>> graph = new HashMap<>();
        Map<String, Integer> inDegree = new HashMap<>();

        // 初始化数据结构
        for (String beanName : allBeanNames) {
            graph.put(beanName, new ArrayList<>());
            inDegree.put(beanName, 0);
        }
        // 使用去重后的依赖关系构建图
        for (FGraphNode bean : beanDefinitions) {
            String beanName = bean.getBeanName();
            Set<String> deps = uniqueDependencies.get(beanName);
            // Replaces the zero set during initialisation with the number of distinct
            // prerequisites.
            inDegree.put(beanName, deps.size());

            for (String dep : deps) {
                // Edges run from dependency to dependent; get cannot return null because every
                // name in deps was checked against allBeanNames.
                graph.get(dep).add(beanName);
            }
        }
        // 4.拓扑排序（分层处理）
        Queue<String> queue = new LinkedList<>();

        // 初始化第一层（入度为0的节点）
        for (String beanName : allBeanNames) {
            // Beans without prerequisites form the first layer, in HashSet iteration order rather
            // than definition order.
            if (inDegree.get(beanName) == 0) {
                queue.add(beanName);
            }
        }

        List<List<String>> result = new ArrayList<>();

        while (!queue.isEmpty()) {
            List<String> currentGroup = new ArrayList<>();
            // Capturing size before polling makes each outer pass handle exactly one layer, while
            // beans freed during the pass wait for the next. Example: A needs nothing, B needs A,
            // C needs A and B; in-degrees 0, 1, 2 give layers [A], [B], [C].
            int size = queue.size();

            for (int i = 0; i < size; i++) {
                String n = queue.poll();
                currentGroup.add(n);

                // 减少依赖它的Bean的入度
                for (String m : graph.get(n)) {
                    inDegree.put(m, inDegree.get(m) - 1);
                    if (inDegree.get(m) == 0) {
                        queue.add(m);
                    }
                }
            }
            result.add(currentGroup);
        }

        // 5.循环依赖检测
        int totalProcessed = result.stream().mapToInt(List::size).sum();
        // Beans on a cycle never reach in-degree zero, so fewer names get processed; a bean
        // depending on itself is caught the same way.
        if (totalProcessed != allBeanNames.size()) {
            List<String> cycleBeans = new ArrayList<>();
            // Collects every bean left with a positive in-degree, which also includes beans that
            // only depend on a cycle.
            for (Map.Entry<String, Integer> entry : inDegree.entrySet()) {
                if (entry.getValue() > 0) {
                    cycleBeans.add(entry.getKey());
                }
            }
            throw new RuntimeException("Circular dependency detected! Involved beans: " + cycleBeans);
        }

        // 6.同层内按Order排序
        return result.stream()
            .peek(group -> group.sort(Comparator.comparing(beanName -> {
                // Each layer is sorted in place inside peek; List.sort is stable, so beans with
                // equal order keep their queue order within the layer.
                FGraphNode beanDefinition = beanDefinitionMap.get(beanName);
                return beanDefinition.getOrder();
            })))
            .flatMap(Collection::stream)
            .collect(Collectors.toList());
    }


}
