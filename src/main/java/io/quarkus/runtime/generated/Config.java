package io.quarkus.runtime.generated;

/**
 * The application's config roots, read from the installed config (application.properties, system properties and
 * environment, with the defaults of their config items).
 */
public class Config {

    public static volatile io.quarkus.qute.runtime.QuteConfig QuteConfig;
    public static volatile io.quarkus.runtime.LocalesBuildTimeConfig LocalesBuildTimeConfig;
    public static volatile io.quarkus.vertx.http.runtime.HttpConfiguration HttpConfiguration_2;
    public static volatile io.quarkus.runtime.ThreadPoolConfig ThreadPoolConfig;
    public static volatile io.quarkus.vertx.core.runtime.config.VertxConfiguration VertxConfiguration;
    public static volatile io.quarkus.runtime.shutdown.ShutdownConfig ShutdownConfig;
    public static volatile io.quarkus.qute.runtime.QuteRuntimeConfig QuteRuntimeConfig;

    /**
     * Installs the Quarkus config, which reads application.properties, and reads the build-time roots.
     */
    public static void ensureInitialized() {
        io.quarkus.runtime.configuration.QuarkusConfigFactory.setConfig(io.quarkus.runtime.configuration.ConfigUtils.configBuilder(true, io.quarkus.runtime.LaunchMode.NORMAL).build());
        QuteConfig = io.quarkus.runtime.configuration.ConfigInstantiator.handleObject(io.quarkus.qute.runtime.QuteConfig::new);
        // ConfigInstantiator cannot read this root (its name is "<<parent>>"): the JVM's default locale stands in
        LocalesBuildTimeConfig = new io.quarkus.runtime.LocalesBuildTimeConfig();
        LocalesBuildTimeConfig.defaultLocale = java.util.Locale.getDefault();
    }

    /**
     * Reads the run-time roots.
     */
    public static void readConfig() {
        HttpConfiguration_2 = io.quarkus.runtime.configuration.ConfigInstantiator.handleObject(io.quarkus.vertx.http.runtime.HttpConfiguration::new);
        ThreadPoolConfig = io.quarkus.runtime.configuration.ConfigInstantiator.handleObject(io.quarkus.runtime.ThreadPoolConfig::new);
        VertxConfiguration = io.quarkus.runtime.configuration.ConfigInstantiator.handleObject(io.quarkus.vertx.core.runtime.config.VertxConfiguration::new);
        ShutdownConfig = io.quarkus.runtime.configuration.ConfigInstantiator.handleObject(io.quarkus.runtime.shutdown.ShutdownConfig::new);
        QuteRuntimeConfig = io.quarkus.runtime.configuration.ConfigInstantiator.handleObject(io.quarkus.qute.runtime.QuteRuntimeConfig::new);
    }
}
