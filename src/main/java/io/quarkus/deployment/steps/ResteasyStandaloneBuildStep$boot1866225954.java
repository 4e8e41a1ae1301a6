/*
 * Sets up a standalone RESTEasy request handler on Vert.x at startup. deploy_0 builds the recorder
 * around the runtime HTTP configuration and reads two values that earlier tasks placed in the
 * StartupContext. It stores the handler it gets under "proxykey90" and then starts the recorder
 * with the shutdown context.
 */
package io.quarkus.deployment.steps;

public class ResteasyStandaloneBuildStep$boot1866225954
        implements io.quarkus.runtime.StartupTask {
    
    public ResteasyStandaloneBuildStep$boot1866225954() {
    }
    
    public void deploy(io.quarkus.runtime.StartupContext context) {
        context.setCurrentBuildStepName("ResteasyStandaloneBuildStep.boot");
        deploy_0(context, $quarkus$createArray());
    }
    
    public void deploy_0(io.quarkus.runtime.StartupContext context, Object[] __args) {
        // The recorder's constructor takes the HTTP configuration wrapped in a RuntimeValue, so
        // the static config object is wrapped before it is passed in.
        final io.quarkus.vertx.http.runtime.HttpConfiguration httpConfiguration = io.quarkus.runtime.generated.Config.HttpConfiguration_2;io.quarkus.runtime.RuntimeValue httpConfigurationValue = new io.quarkus.runtime.RuntimeValue(httpConfiguration);final io.quarkus.resteasy.runtime.standalone.ResteasyStandaloneRecorder recorder = new io.quarkus.resteasy.runtime.standalone.ResteasyStandaloneRecorder(httpConfigurationValue);io.quarkus.resteasy.runtime.ResteasyVertxConfig vertxConfig = new io.quarkus.resteasy.runtime.ResteasyVertxConfig();
        // This buffer size is fixed here, before vertxConfig is passed to vertxRequestHandler.
        vertxConfig.responseBufferSize = 8191;
        // The value under "proxykey40" must be a Supplier and the one under "proxykey35" an
        // Executor, or these casts throw ClassCastException.
        java.lang.Object vertxSupplier = context.getValue("proxykey40");java.lang.Object executor = context.getValue("proxykey35");context.putValue("proxykey90", recorder.vertxRequestHandler((java.util.function.Supplier)vertxSupplier, (java.util.concurrent.Executor)executor, vertxConfig));
        // start is called only after the handler has been stored in the context.
        java.lang.Object shutdownContext = context.getValue("io.quarkus.runtime.ShutdownContext");recorder.start((io.quarkus.runtime.ShutdownContext)shutdownContext, false);
    }
    
    public Object[] $quarkus$createArray() {
        return new Object[] {};
    }
}
