/*
 * Builds the Qute template runtime context during startup and publishes it in the shared
 * StartupContext. deploy records the step name, then calls deploy_0 with an empty argument array.
 * deploy_0 creates a QuteRecorder and collects the value resolver class names, template paths,
 * tags and per-template variants. It hands these to createContext and stores the result under
 * "proxykey71". No fields are kept, so other startup tasks can reach this result only through that
 * context key.
 */
package io.quarkus.deployment.steps;

public class QuteProcessor$initialize583145651
        implements io.quarkus.runtime.StartupTask {

    public QuteProcessor$initialize583145651() {
    }

    public void deploy(io.quarkus.runtime.StartupContext context) {
        // The step name is set on the shared context before any recorder work in deploy_0 runs.
        context.setCurrentBuildStepName("QuteProcessor.initialize");
        // deploy_0 never reads __args, so the empty array from $quarkus$createArray only fills the
        // parameter.
        deploy_0(context, $quarkus$createArray());
    }

    public void deploy_0(io.quarkus.runtime.StartupContext context, Object[] __args) {
        // A new recorder is created on each call, and its output leaves this task only through
        // context.putValue.
        final io.quarkus.qute.runtime.QuteRecorder recorder = new io.quarkus.qute.runtime.QuteRecorder();
        // The capacity of 21 matches the 21 resolver names added here. Each name is passed as a
        // plain string, not a Class object, so resolving it is left to createContext.
        java.util.List resolverClasses = new java.util.ArrayList(21);            resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_takeLast_61a55da54cd4263e9dff1c28f2ed031026e30ccf");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.NumberTemplateExtensions_Extension_ValueResolver_mod_bd066910099671b808afec3771a44518fddd2bc9");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_getByIndex_657afe9a25009c92a9bdafe71a002284cc5c15d2");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.TimeTemplateExtensions_Namespace_Extension_ValueResolver_714eea0f4c980736bde0065fe73f573487f08e3a_5");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_get_61a55da54cd4263e9dff1c28f2ed031026e30ccf");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.MapTemplateExtensions_Extension_ValueResolver_containsKey_c312eb3fc6948f9b67e43528a7682ca853ccafa2");
            // This is the only resolver name here that is in io.quarkus.qute itself rather than in
            // the runtime.extensions package.
            resolverClasses.add("io.quarkus.qute.Object_ValueResolver");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_take_61a55da54cd4263e9dff1c28f2ed031026e30ccf");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.ConfigTemplateExtensions_Namespace_Extension_ValueResolver_dfba7aade0868074c2861c98e2a9a92f3178a51b_6");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.ConfigTemplateExtensions_Namespace_Extension_ValueResolver_dfba7aade0868074c2861c98e2a9a92f3178a51b_7");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.StringTemplateExtensions_Namespace_Extension_ValueResolver_3442496b96dd01591a8cd44b1eec1368ab728aba_2");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.MapTemplateExtensions_Extension_ValueResolver_map_2916869ff3e33525b6b33460e43bcf5d56e2e69c");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.TimeTemplateExtensions_Extension_ValueResolver_format_20fff29d757fefef0946b2d3432680c31e8cb1e1");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.CollectionTemplateExtensions_Extension_ValueResolver_reversed_c79dcd7e0c0c2e87acbcdb6425088ca1593854ca");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.ConfigTemplateExtensions_Namespace_Extension_ValueResolver_dfba7aade0868074c2861c98e2a9a92f3178a51b_5");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.StringTemplateExtensions_Extension_ValueResolver_fmtInstance_0e0c8527d491c736ae8021d28078331a20315a36");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.StringTemplateExtensions_Extension_ValueResolver_fmtInstance_6f657fb2a556a9885d398f282d9ed1dab1b37921");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.TimeTemplateExtensions_Extension_ValueResolver_format_751439945e2ab1b1668ce644124b107cc3b9867b");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.TimeTemplateExtensions_Extension_ValueResolver_format_9d2fa65ff1dc33288b60815fc775a809a8f911d2");
            resolverClasses.add("io.quarkus.qute.runtime.extensions.StringTemplateExtensions_Namespace_Extension_ValueResolver_3442496b96dd01591a8cd44b1eec1368ab728aba_3");
            // The single template path is "index.html". Tags and extraEntries stay empty. The
            // variants map is keyed by the template id without its suffix: "index" maps to the
            // one-element list ["index.html"]. Any task that reads "proxykey71" must run after
            // this one.
            resolverClasses.add("io.quarkus.qute.runtime.extensions.MapTemplateExtensions_Extension_ValueResolver_get_bc0571c57a00283edd7750dce31b35b7894dab35");java.util.List templatePaths = new java.util.ArrayList(1);            templatePaths.add("index.html");java.util.List tags = new java.util.ArrayList();    java.util.Map variants = new java.util.HashMap();        java.util.List indexVariants = new java.util.ArrayList();            indexVariants.add("index.html");        variants.put("index", indexVariants);    java.util.List extraEntries = new java.util.ArrayList();    context.putValue("proxykey71", recorder.createContext(resolverClasses, templatePaths, tags, variants, extraEntries));
    }

    /**
     * Returns a new zero-length array on every call.
     */
    public Object[] $quarkus$createArray() {
        return new Object[] {};
    }
}
