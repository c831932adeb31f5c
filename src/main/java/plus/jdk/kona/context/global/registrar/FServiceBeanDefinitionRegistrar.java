/*
 * Registers a bean definition for each class found carrying one of the annotations listed in its
 * Registrar annotation, here Service and Component, searching with the reflections object from the
 * application settings.
 */
package plus.jdk.kona.context.global.registrar;

import java.util.Arrays;

import plus.jdk.kona.context.annotations.Component;
import plus.jdk.kona.context.annotations.Order;
import plus.jdk.kona.context.annotations.Service;
import plus.jdk.kona.context.global.BeanRegistryUtil;
import plus.jdk.kona.context.model.AppSetting;
import plus.jdk.kona.context.model.FBeanDefinition;
import plus.jdk.kona.context.support.FApplicationWriteableContext;
import plus.jdk.kona.context.support.LoadOrder;
import plus.jdk.kona.context.support.Registrar;

@Order(LoadOrder.BEAN_DEFINITION_REGISTRY)
@Registrar({Service.class, Component.class})
public class FServiceBeanDefinitionRegistrar {

    public void registerBeanDefinitions(FApplicationWriteableContext applicationContext) {
        AppSetting appSetting = applicationContext.getAppSetting();
        Registrar registrar = getClass().getAnnotation(Registrar.class);
        // Unlike the configuration registrar, all annotation types go to one scanAndInitializes
        // call, and no method beans or order changes are applied.
        BeanRegistryUtil.scanAndInitializes(
                appSetting,
                Arrays.asList(registrar.value()),
                annotationClass -> BeanRegistryUtil.searchClassByAnnotation(appSetting.getReflections(), annotationClass)
                        .forEach(clazz -> {
                            // The definition is registered directly with the given context, which
                            // is passed per call rather than held in a field.
                            FBeanDefinition fBeanDefinition = BeanRegistryUtil.buildBeanDefinition(annotationClass, clazz);
                            applicationContext.registerBeanDefinition(fBeanDefinition);
                        })
        );
    }
}
