/*
 * Configures MicroProfile context propagation at startup using the executor stored under
 * "proxykey35". deploy_0 first passes that executor and the shutdown context to configureRuntime.
 * It then reads the same key again, builds a managed executor from it and stores that under
 * "proxykey38".
 */
package io.quarkus.deployment.steps;

public class SmallRyeContextPropagationProcessor$build1300494616
        implements io.quarkus.runtime.StartupTask {
    
    public SmallRyeContextPropagationProcessor$build1300494616() {
    }
    
    public void deploy(io.quarkus.runtime.StartupContext context) {
        context.setCurrentBuildStepName("SmallRyeContextPropagationProcessor.build");
        deploy_0(context, $quarkus$createArray());
    }
    
    public void deploy_0(io.quarkus.runtime.StartupContext context, Object[] __args) {
        // The entry under "proxykey35" is cast to ExecutorService here, a stricter type than the
        // Executor cast used for the same key in the RESTEasy step. configureRuntime runs before
        // initializeManagedExecutor.
        final io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder recorder = new io.quarkus.smallrye.context.runtime.SmallRyeContextPropagationRecorder();java.lang.Object executor = context.getValue("proxykey35");java.lang.Object shutdownContext = context.getValue("io.quarkus.runtime.ShutdownContext");recorder.configureRuntime((java.util.concurrent.ExecutorService)executor, (io.quarkus.runtime.ShutdownContext)shutdownContext);java.lang.Object managedExecutorBase = context.getValue("proxykey35");context.putValue("proxykey38", recorder.initializeManagedExecutor((java.util.concurrent.ExecutorService)managedExecutorBase));
    }
    
    public Object[] $quarkus$createArray() {
        return new Object[] {};
    }
}
