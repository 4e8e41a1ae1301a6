/*
 * Writes the ArC bean classes of the application's container and a set of Qute value resolvers as
 * .class files into the directory given as the first argument. main indexes the fixed BEAN_CLASSES
 * with Jandex and hands that index to ArC's BeanProcessor, together with three hooks: an
 * annotation transformer, a registrar for the synthetic beans and an observer registrar. It sends
 * service-provider resources under META-INF/services and every other resource to the directory's
 * root. generateQuteResolvers then builds a second, separate index and writes the resolvers
 * through its own ClassOutput. Both indexes read class bytes through Generate's class loader, so
 * every named class must be on its classpath.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Singleton;

import org.jboss.jandex.AnnotationInstance;
import org.jboss.jandex.AnnotationTarget;
import org.jboss.jandex.AnnotationValue;
import org.jboss.jandex.ClassInfo;
import org.jboss.jandex.DotName;
import org.jboss.jandex.IndexView;
import org.jboss.jandex.Indexer;
import org.jboss.jandex.MethodInfo;

import io.quarkus.arc.Arc;
import io.quarkus.arc.ArcContainer;
import io.quarkus.arc.InstanceHandle;
import io.quarkus.arc.processor.BeanArchives;
import io.quarkus.arc.processor.BeanProcessor;
import io.quarkus.arc.processor.ResourceOutput;
import io.quarkus.arc.runtime.ArcRecorder;
import io.quarkus.gizmo.ClassOutput;
import io.quarkus.gizmo.FieldDescriptor;
import io.quarkus.gizmo.MethodDescriptor;
import io.quarkus.gizmo.ResultHandle;
import io.quarkus.qute.TemplateExtension;
import io.quarkus.qute.generator.ExtensionMethodGenerator;
import io.quarkus.qute.generator.ValueResolverGenerator;
import io.quarkus.runtime.StartupEvent;

/**
 * Build-time generator, run at process-classes with the directory of the compiled classes as its argument. It does
 * what the Quarkus build does for this application: the ArC bean classes of the container (with the synthetic beans
 * fed through ArcRecorder.supplierMap and the observer that creates EngineProducer at start) and the Qute value
 * resolvers named in QuteProcessor$initialize583145651.
 */
public class Generate {

    /**
     * The only classes put into the bean index. Each entry is a binary name that index turns into
     * a resource path.
     */
    static final String[] BEAN_CLASSES = {
            "io.quarkus.vertx.http.runtime.CurrentVertxRequest",
            "io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationProvider",
            "org.kie.kogito.svg.rest.ProcessSvgResource",
            "org.kie.kogito.svg.service.QuarkusProcessSvgService",
            "org.kie.kogito.svg.dataindex.QuarkusDataIndexClient",
            "io.quarkus.security.runtime.SecurityIdentityAssociation",
            "io.quarkus.security.runtime.SecurityIdentityProxy",
            "io.quarkus.security.runtime.IdentityProviderManagerCreator",
            "io.smallrye.config.inject.ConfigProducer",
            // indexed so that the qualifier's @Nonbinding members are known, else @ConfigProperty points stay null
            "org.eclipse.microprofile.config.inject.ConfigProperty",
            "io.quarkus.qute.runtime.EngineProducer",
            "io.quarkus.qute.runtime.ContentTypes",
            "io.quarkus.arc.runtime.LaunchModeProducer" };

    /** Normal-scoped beans with only an injecting constructor: made @Singleton, as they cannot be proxied. */
    static final List<String> SINGLETONS = List.of("org.kie.kogito.svg.service.QuarkusProcessSvgService",
            "org.kie.kogito.svg.dataindex.QuarkusDataIndexClient");

    /** Synthetic beans: type, scope and the key of their supplier in ArcRecorder.supplierMap. */
    static final Object[][] SYNTHETIC_BEANS = {
            { "io.quarkus.qute.runtime.QuteRecorder$QuteContext", Singleton.class, "QuteContext" },
            { "org.eclipse.microprofile.context.ManagedExecutor", ApplicationScoped.class, "ManagedExecutor" },
            { "io.vertx.core.Vertx", Singleton.class, "Vertx" },
            { "io.quarkus.qute.runtime.QuteConfig", Singleton.class, "QuteConfig" },
            { "io.quarkus.qute.runtime.QuteRuntimeConfig", Singleton.class, "QuteRuntimeConfig" },
            { "io.quarkus.runtime.LocalesBuildTimeConfig", Singleton.class, "LocalesBuildTimeConfig" } };

    /**
     * Prefixes of the indexed extension classes. For example, "Map" indexes
     * io.quarkus.qute.runtime.extensions.MapTemplateExtensions.
     */
    static final String[] EXTENSION_CLASSES = { "Collection", "Config", "Map", "Number", "String", "Time" };

    /**
     * args[0] is required and is not checked: with no argument, this line throws
     * ArrayIndexOutOfBoundsException before anything is written.
     */
    public static void main(String[] args) throws Exception {
        File output = new File(args[0]);
        Indexer indexer = new Indexer();
        for (String name : BEAN_CLASSES) {
            index(indexer, name);
        }
        // BeanArchives builds the archive index from the completed Jandex index and Generate's
        // class loader. The map passed here is new for this run and is not kept afterwards.
        IndexView beanIndex = BeanArchives.buildBeanArchiveIndex(Generate.class.getClassLoader(), new ConcurrentHashMap<>(),
                indexer.complete());
        // Unused-bean removal is off, so beans reached only through lookups keep their classes.
        // The observer below looks up EngineProducer, and the test looks up ManagedExecutor and
        // CurrentVertxRequest.
        BeanProcessor.Builder builder = BeanProcessor.builder().setBeanArchiveIndex(beanIndex).setRemoveUnusedBeans(false);
        builder.addAnnotationTransformer(context -> {
            // Only classes named in SINGLETONS change: @ApplicationScoped is matched by name and
            // removed, then @Singleton is added. Every other target passes through untouched.
            if (context.isClass() && SINGLETONS.contains(context.getTarget().asClass().name().toString())) {
                context.transform().remove(a -> a.name().toString().equals(ApplicationScoped.class.getName()))
                        .add(Singleton.class).done();
            }
        });
        // One synthetic bean per SYNTHETIC_BEANS row. Column 0 is both its implementation class
        // and its one added type, column 1 its scope, and column 2 the supplierMap key. These keys
        // are the ones ApplicationImpl puts into its staticBeans and runtimeBeans maps.
        builder.addBeanRegistrar(context -> {
            for (Object[] bean : SYNTHETIC_BEANS) {
                // The casts rely on the row layout of SYNTHETIC_BEANS. A row with another type in
                // a column fails here with ClassCastException.
                context.configure(DotName.createSimple((String) bean[0])).addType(DotName.createSimple((String) bean[0]))
                        .scope((Class<? extends Annotation>) bean[1]).creator(method -> {
                            // The creator's bytecode reads ArcRecorder.supplierMap each time the
                            // bean is created, not at build time.
                            ResultHandle map = method.readStaticField(
                                    FieldDescriptor.of(ArcRecorder.class, "supplierMap", Map.class));
                            // If the map holds no entry for the key, get yields null and the
                            // Supplier.get call below throws NullPointerException when the bean is
                            // created.
                            ResultHandle supplier = method.invokeInterfaceMethod(
                                    MethodDescriptor.ofMethod(Map.class, "get", Object.class, Object.class), map,
                                    method.load((String) bean[2]));
                            // The bean instance is whatever the stored Supplier returns at
                            // creation time.
                            method.returnValue(method.invokeInterfaceMethod(
                                    MethodDescriptor.ofMethod(Supplier.class, "get", Object.class), supplier));
                        }).done();
            }
        });
        // Quarkus creates the @Startup bean EngineProducer when StartupEvent is fired
        builder.addObserverRegistrar(context -> context.configure()
                .beanClass(DotName.createSimple("io.quarkus.qute.runtime.EngineProducer"))
                .observedType(StartupEvent.class).notify(method -> {
                    // The notify body runs on each StartupEvent. It fetches the running container
                    // at that moment.
                    ResultHandle container = method.invokeStaticMethod(
                            MethodDescriptor.ofMethod(Arc.class, "container", ArcContainer.class));
                    // Looks EngineProducer up with an empty qualifier array, which means no
                    // qualifiers.
                    ResultHandle instance = method.invokeInterfaceMethod(
                            MethodDescriptor.ofMethod(ArcContainer.class, "instance", InstanceHandle.class, Class.class,
                                    Annotation[].class),
                            container, method.loadClass("io.quarkus.qute.runtime.EngineProducer"),
                            method.newArray(Annotation.class, 0));
                    // The result is discarded: calling get is what creates the bean.
                    method.invokeInterfaceMethod(MethodDescriptor.ofMethod(InstanceHandle.class, "get", Object.class),
                            instance);
                    // Ends the notify body; it has no result to give back.
                    method.returnValue(null);
                }).done());
        builder.setOutput(resource -> {
            // Service-provider files go under META-INF/services so that ServiceLoader finds them.
            // Class files and other resources are written relative to the output root.
            if (resource.getType() == ResourceOutput.Resource.Type.SERVICE_PROVIDER) {
                resource.writeTo(new File(output, "META-INF/services"));
            } else {
                resource.writeTo(output);
            }
        });
        // Writes all bean classes first; the Qute resolvers follow in a separate pass with their
        // own index.
        builder.build().process();
        generateQuteResolvers(output);
    }

    /**
     * The value resolvers of the @TemplateExtension methods of Qute's runtime extensions, grouped as the Quarkus build
     * groups them, and the value resolver of java.lang.Object.
     */
    static void generateQuteResolvers(File output) throws IOException {
        // A separate index from the bean one. getClassByName for java.lang.Object below returns
        // null unless Object is indexed here.
        Indexer indexer = new Indexer();
        index(indexer, Object.class.getName());
        index(indexer, TemplateExtension.class.getName());
        for (String name : EXTENSION_CLASSES) {
            index(indexer, "io.quarkus.qute.runtime.extensions." + name + "TemplateExtensions");
        }
        IndexView index = indexer.complete();
        // name is the class's slash-separated internal name. For example, a/b/C_ValueResolver
        // becomes output/a/b/C_ValueResolver.class, with mkdirs creating the package folders.
        // IOException is wrapped because the lambda cannot throw it.
        ClassOutput classOutput = (name, data) -> {
            File file = new File(output, name + ".class");
            file.getParentFile().mkdirs();
            try {
                Files.write(file.toPath(), data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
        // One value resolver for the members of java.lang.Object.
        ValueResolverGenerator.builder().setIndex(index).setClassOutput(classOutput)
                .addClass(index.getClassByName(DotName.createSimple(Object.class.getName()))).build().generate();
        ExtensionMethodGenerator generator = new ExtensionMethodGenerator(index, classOutput);
        Map<String, List<MethodInfo>> namespaces = new TreeMap<>();
        // Each @TemplateExtension occurrence is handled on its own. A method target gives that
        // method alone; a class target gives its methods that pass the filter below.
        for (AnnotationInstance annotation : index.getAnnotations(ExtensionMethodGenerator.TEMPLATE_EXTENSION)) {
            List<MethodInfo> methods = new ArrayList<>();
            if (annotation.target().kind() == AnnotationTarget.Kind.METHOD) {
                methods.add(annotation.target().asMethod());
            } else {
                for (MethodInfo method : annotation.target().asClass().methods()) {
                    // The filter keeps methods that are static, not private, return something and
                    // are not synthetic. They also need at least one parameter and must carry no
                    // @TemplateExtension of their own. An annotated method has its own entry in
                    // getAnnotations, so the last test keeps it from being taken twice.
                    if (Modifier.isStatic(method.flags()) && !Modifier.isPrivate(method.flags())
                            && method.returnType().kind() != org.jboss.jandex.Type.Kind.VOID
                            && !ValueResolverGenerator.isSynthetic(method.flags()) && !method.parameters().isEmpty()
                            && method.annotation(ExtensionMethodGenerator.TEMPLATE_EXTENSION) == null) {
                        methods.add(method);
                    }
                }
            }
            // Jandex leaves unset members out of value(name), so the defaults are supplied here.
            // The priority is read as text and parsed: a member value of 5 becomes "5" and then 5.
            String namespace = value(annotation, ExtensionMethodGenerator.NAMESPACE, "");
            int priority = Integer.parseInt(
                    value(annotation, ExtensionMethodGenerator.PRIORITY, "" + TemplateExtension.DEFAULT_PRIORITY));
            for (MethodInfo method : methods) {
                // Without a namespace, each method gets its own resolver. It matches on the
                // annotation's matchName or the method name, and on the regex if one is given.
                if (namespace.isEmpty()) {
                    generator.generate(method, value(annotation, ExtensionMethodGenerator.MATCH_NAME, method.name()),
                            value(annotation, ExtensionMethodGenerator.MATCH_REGEX, null), priority);
                } else {
                    // Namespaced methods are grouped by class, namespace and priority, joined by
                    // spaces. The TreeMap keeps the groups in key order, so output is written in
                    // the same order on every run.
                    namespaces.computeIfAbsent(method.declaringClass().name() + " " + namespace + " " + priority,
                            key -> new ArrayList<>()).add(method);
                }
            }
        }
        // One namespace resolver for the extension methods of one class, namespace and priority
        for (Map.Entry<String, List<MethodInfo>> entry : namespaces.entrySet()) {
            // The key splits back into class, namespace and priority, for example "Foo str 5" into
            // [Foo, str, 5]. This relies on neither the class name nor the namespace containing a
            // space.
            String[] key = entry.getKey().split(" ");
            // The two resources close in reverse order, resolve before creator. That completes the
            // resolve method before the resolver class itself is finished.
            try (ExtensionMethodGenerator.NamespaceResolverCreator creator = generator.createNamespaceResolver(
                    entry.getValue().get(0).declaringClass(), key[1], Integer.parseInt(key[2]));
                    ExtensionMethodGenerator.NamespaceResolverCreator.ResolveCreator resolve = creator.implementResolve()) {
                for (MethodInfo method : entry.getValue()) {
                    // A group can mix methods annotated directly with methods taken from a
                    // class-level annotation. The method's own annotation is preferred for
                    // matchName and matchRegex; the class one is the fallback.
                    AnnotationInstance annotation = method.annotation(ExtensionMethodGenerator.TEMPLATE_EXTENSION);
                    if (annotation == null) {
                        annotation = method.declaringClass().classAnnotation(ExtensionMethodGenerator.TEMPLATE_EXTENSION);
                    }
                    resolve.addMethod(method, value(annotation, ExtensionMethodGenerator.MATCH_NAME, method.name()),
                            value(annotation, ExtensionMethodGenerator.MATCH_REGEX, null));
                }
            }
        }
    }

    /**
     * Returns defaultValue when the member is not set on this annotation instance; null is a valid
     * default, used for matchRegex.
     */
    static String value(AnnotationInstance annotation, String name, String defaultValue) {
        AnnotationValue value = annotation.value(name);
        return value != null ? value.asString() : defaultValue;
    }

    /**
     * Maps a binary name to its resource path, with nested-class dollars kept: a.b.C$D becomes
     * a/b/C$D.class. The stream is closed once it has been indexed.
     */
    static void index(Indexer indexer, String className) throws IOException {
        try (InputStream stream = Generate.class.getClassLoader()
                .getResourceAsStream(className.replace('.', '/') + ".class")) {
            indexer.index(stream);
        }
    }
}
