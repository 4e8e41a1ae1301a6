/*
 * Process entry point; hands the arguments to Quarkus.run.
 */
package io.quarkus.runner;

public class GeneratedMain {

    public static void main(String[] args) {
        io.quarkus.runtime.Quarkus.run(args);
    }
}
