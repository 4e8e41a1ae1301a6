/*
 * Runs the application in two phases that share state through STARTUP_CONTEXT, where steps store
 * and read values under string keys. Config is installed in static init and the run-time roots are
 * read in doStart. The synthetic-bean suppliers reach ArcRecorder in two batches: static-init ones
 * before any run-time step, and run-time ones only once the executor and Vert.x exist. A failure
 * in either phase is logged and rethrown as RuntimeException.
 */
package io.quarkus.runner;

/**
 * The application: static init builds what the static-init tasks need and runs them, doStart the runtime tasks and
 * the HTTP server, doStop closes the StartupContext, which runs the shutdown tasks.
 */
public class ApplicationImpl extends io.quarkus.runtime.Application {

    /**
     * Set in static init before anything that could fail, so both catch blocks can log through it.
     */
    static org.jboss.logging.Logger LOG;
    /**
     * The one context of this class. The test reads it to fetch the executor before stopping.
     */
    static io.quarkus.runtime.StartupContext STARTUP_CONTEXT;

    static {
        // Runs first because later steps and the supplier lambdas read the fields it fills in
        // Config.
        io.quarkus.runtime.generated.Config.ensureInitialized();
        io.quarkus.runtime.logging.LoggingSetupRecorder.handleFailedStart();
        LOG = org.jboss.logging.Logger.getLogger("io.quarkus.application");
        io.quarkus.runtime.StartupContext context = new io.quarkus.runtime.StartupContext();
        STARTUP_CONTEXT = context;
        try {
            // The shutdown context is fetched by its class name as the key and passed to the
            // recorders that register work to run on close.
            io.quarkus.runtime.ShutdownContext shutdownContext = (io.quarkus.runtime.ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext");
            final io.quarkus.arc.runtime.ArcRecorder arcRecorder = new io.quarkus.arc.runtime.ArcRecorder();
            arcRecorder.getContainer(shutdownContext);
            java.util.List providers = new java.util.ArrayList();
            // Every ThreadContextProvider and ContextManagerExtension visible to ServiceLoader is
            // collected and passed on to configure context propagation.
            java.util.ServiceLoader.load(org.eclipse.microprofile.context.spi.ThreadContextProvider.class).forEach(providers::add);
            java.util.List extensions = new java.util.ArrayList();
            java.util.ServiceLoader.load(org.eclipse.microprofile.context.spi.ContextManagerExtension.class).forEach(extensions::add);
            new io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder().configureStaticInit(providers, extensions);
            new io.quarkus.deployment.steps.QuteProcessor$initialize583145651().deploy(context);
            java.util.Map staticBeans = new java.util.HashMap();
            // Takes whatever the context holds under "proxykey71" after the Qute deploy above. Its
            // key "QuteContext" must match the third column of Generate's SYNTHETIC_BEANS.
            staticBeans.put("QuteContext", context.getValue("proxykey71"));
            // The lambda reads Config.QuteConfig at each get, not when it is put into the map.
            staticBeans.put("QuteConfig", (java.util.function.Supplier) () -> io.quarkus.runtime.generated.Config.QuteConfig);
            staticBeans.put("LocalesBuildTimeConfig", (java.util.function.Supplier) () -> io.quarkus.runtime.generated.Config.LocalesBuildTimeConfig);
            arcRecorder.initStaticSupplierBeans(staticBeans);
            new io.quarkus.deployment.steps.ResteasyStandaloneBuildStep$staticInit345281060().deploy(context);
            new io.quarkus.deployment.steps.SecurityProcessor$gatherSecurityChecks364299317().deploy(context);
        } catch (Throwable t) {
            // An exception leaving a static initializer surfaces as ExceptionInInitializerError.
            // After that, every later use of the class fails with NoClassDefFoundError.
            LOG.error("Failed to start application", t);
            throw new RuntimeException("Failed to start application", t);
        }
    }

    public ApplicationImpl() {
        super(false);
    }

    protected void doStart(String[] args) {
        io.quarkus.runtime.StartupContext context = STARTUP_CONTEXT;
        // Stores the arguments in the context that later steps receive.
        context.setCommandLineArguments(args);
        try {
            // Must precede every use of HttpConfiguration_2, ThreadPoolConfig, VertxConfiguration,
            // ShutdownConfig and QuteRuntimeConfig below.
            io.quarkus.runtime.generated.Config.readConfig();
            io.quarkus.runtime.ShutdownContext shutdownContext = (io.quarkus.runtime.ShutdownContext) context.getValue("io.quarkus.runtime.ShutdownContext");
            io.quarkus.runtime.LaunchMode launchMode = io.quarkus.runtime.LaunchMode.NORMAL;
            // The executor is stored under "proxykey35". Vert.x setup reads it on the next lines,
            // and the test reads it to check shutdown.
            context.putValue("proxykey35", new io.quarkus.runtime.ExecutorRecorder(io.quarkus.runtime.generated.Config.ThreadPoolConfig).setupRunTime(shutdownContext, launchMode, null, null));
            final io.quarkus.vertx.core.runtime.VertxCoreRecorder vertxRecorder = new io.quarkus.vertx.core.runtime.VertxCoreRecorder();
            context.putValue("proxykey40", vertxRecorder.configureVertx(io.quarkus.runtime.generated.Config.VertxConfiguration, launchMode, shutdownContext, new java.util.ArrayList(), (java.util.concurrent.ExecutorService) context.getValue("proxykey35")));
            io.quarkus.runtime.BlockingOperationControl.setIoThreadDetector(new io.quarkus.runtime.IOThreadDetector[] { vertxRecorder.detector() });
            new io.quarkus.runtime.shutdown.ShutdownRecorder(io.quarkus.runtime.generated.Config.ShutdownConfig).setListeners(new java.util.ArrayList());
            new io.quarkus.deployment.steps.SmallRyeContextPropagationProcessor$build1300494616().deploy(context);
            final io.quarkus.arc.runtime.ArcRecorder arcRecorder = new io.quarkus.arc.runtime.ArcRecorder();
            java.util.Map runtimeBeans = new java.util.HashMap();
            runtimeBeans.put("ManagedExecutor", context.getValue("proxykey38"));
            runtimeBeans.put("Vertx", context.getValue("proxykey40"));
            runtimeBeans.put("QuteRuntimeConfig", (java.util.function.Supplier) () -> io.quarkus.runtime.generated.Config.QuteRuntimeConfig);
            arcRecorder.initRuntimeSupplierBeans(runtimeBeans);
            arcRecorder.handleLifecycleEvents(shutdownContext, launchMode, false);
            new io.quarkus.deployment.steps.ResteasyStandaloneBuildStep$boot1866225954().deploy(context);
            io.vertx.core.Vertx vertx = ((java.util.function.Supplier<io.vertx.core.Vertx>) context.getValue("proxykey40")).get();
            io.vertx.ext.web.Router router = io.vertx.ext.web.Router.router(vertx);
            // route() with no path matches every request, so all paths go to the one handler held
            // under "proxykey90".
            router.route().handler((io.vertx.core.Handler<io.vertx.ext.web.RoutingContext>) context.getValue("proxykey90"));
            io.quarkus.vertx.http.runtime.HttpConfiguration http = io.quarkus.runtime.generated.Config.HttpConfiguration_2;
            // join blocks until the server is bound. A bind failure, such as a port in use, throws
            // here and is caught below.
            vertx.createHttpServer().requestHandler(router).listen(http.port, http.host).toCompletionStage().toCompletableFuture().join();
            LOG.infof("Listening on http://%s:%d", http.host, http.port);
        } catch (Throwable t) {
            LOG.error("Failed to start application", t);
            // Closes the context on failure, so shutdown work registered so far still runs before
            // the exception is rethrown.
            context.close();
            throw new RuntimeException("Failed to start application", t);
        }
    }

    protected void doStop() {
        // Closing runs the shutdown tasks, which the test sees as a shut executor, no container
        // and a closed port.
        STARTUP_CONTEXT.close();
    }

    public String getName() {
        return "process-svg-app";
    }
}
