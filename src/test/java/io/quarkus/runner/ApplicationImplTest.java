/*
 * Runs the DataIndex program in a separate JVM on a free port, serving data-index.json. System
 * properties point the application at that process and at a temp folder holding demo.svg, then
 * ApplicationImpl starts inside the test JVM. Tests reach the application through HTTP, the Qute
 * engine, the security check storage and the Arc container. The unordered tests get JUnit's
 * default order of Integer.MAX_VALUE / 2, so the one ordered at Integer.MAX_VALUE always runs last
 * and stops the application.
 */
package io.quarkus.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.eclipse.microprofile.context.ManagedExecutor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import io.quarkus.arc.Arc;
import io.quarkus.qute.Engine;
import io.quarkus.qute.Qute;
import io.quarkus.qute.TemplateException;
import io.quarkus.runtime.Application;
import io.quarkus.security.ForbiddenException;
import io.quarkus.security.UnauthorizedException;
import io.quarkus.security.runtime.QuarkusPrincipal;
import io.quarkus.security.runtime.QuarkusSecurityIdentity;
import io.quarkus.security.runtime.SecurityCheckRecorder;
import io.quarkus.security.spi.runtime.MethodDescription;
import io.quarkus.security.spi.runtime.SecurityCheck;
import io.quarkus.vertx.http.runtime.CurrentVertxRequest;

/**
 * The program started once, as GeneratedMain starts it, for all jobs; the last test stops it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApplicationImplTest {

    /**
     * One client shared by every request that get sends.
     */
    static final HttpClient CLIENT = HttpClient.newHttpClient();
    static int port;
    static String svg;
    static Process dataIndex;
    static Application application;

    @BeforeAll
    static void start() throws Exception {
        // Binding port 0 lets the system pick the port; the application and the DataIndex process
        // each get their own.
        port = freePort();
        int dataIndexPort = freePort();
        Path folder = Files.createTempDirectory("svg");
        svg = Files.readString(Path.of("src/test/resources/svg/demo.svg"));
        Files.writeString(folder.resolve("demo.svg"), svg);
        // Launches stubs/DataIndex.java as a source file with this JVM's java binary and
        // classpath, passing the JSON file and the port. Merging stderr into stdout lets the loop
        // below see all of its output.
        dataIndex = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "stubs/DataIndex.java", "src/test/resources/data-index.json",
                "" + dataIndexPort).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(dataIndex.getInputStream()));
        // If the process ends before printing "listening", readLine returns null and start fails
        // with NullPointerException.
        while (!output.readLine().contains("listening")) {
            // until the stand-in listens
        }
        // Set before ApplicationImpl is first touched, since its static initializer installs the
        // config that reads these properties.
        System.setProperty("quarkus.http.port", "" + port);
        System.setProperty("kogito.svg.folder.path", folder.toString());
        System.setProperty("kogito.dataindex.http.url", "http://localhost:" + dataIndexPort);
        System.setProperty("java.util.logging.manager", "org.jboss.logmanager.LogManager");
        application = new ApplicationImpl();
        // With no arguments, start leads to doStart, which binds the server to the chosen port.
        application.start(new String[0]);
    }

    @AfterAll
    static void stopDataIndex() {
        dataIndex.destroy();
    }

    @Test
    void processDiagramIsServedAndUnknownIdIsNotFound() throws Exception {
        HttpResponse<String> response = get("/svg/processes/demo");
        assertEquals(200, response.statusCode());
        assertEquals("image/svg+xml", response.headers().firstValue("Content-Type").orElse(""));
        // The diagram must come back exactly as written to the folder.
        assertEquals(svg, response.body());
        assertEquals(404, get("/svg/processes/nothing").statusCode());
    }

    @Test
    void instanceDiagramRecoloursCompletedAndActiveNodes() throws Exception {
        String body = get("/svg/processes/demo/instances/first").body();
        assertTrue(body.contains("<rect fill=\"#C0C0C0\" id=\"_start?shapeType=BACKGROUND\"/>"), body);
        assertTrue(body.contains("<rect stroke-width=\"2\" id=\"_start?shapeType=BORDER\" stroke=\"#030303\"/>"), body);
        assertTrue(body.contains("<rect fill=\"#ffffff\" id=\"_task?shapeType=BACKGROUND\"/>"), body);
        assertTrue(body.contains("<rect stroke-width=\"2\" id=\"_task?shapeType=BORDER\" stroke=\"#FF0000\"/>"), body);
        // an instance that the Data Index does not know: the plain diagram
        HttpResponse<String> unknown = get("/svg/processes/demo/instances/unknown");
        assertEquals(200, unknown.statusCode());
        assertEquals(svg, unknown.body());
        assertEquals(404, get("/svg/processes/nothing/instances/first").statusCode());
        // Once the DataIndex process is gone, the same request fails with 500. No other test needs
        // that process afterwards.
        dataIndex.destroy();
        dataIndex.waitFor();
        assertEquals(500, get("/svg/processes/demo/instances/first").statusCode());
    }

    @Test
    void quteEngineUsesTheGeneratedResolvers() {
        Engine engine = Qute.engine();
        assertTrue(engine.getTemplate("index.html").data("title", "Diagrams").render().contains("<h1>Diagrams</h1>"));
        String rendered = engine.parse("{items.take(2)} {items.1} {items.get(2)} {#for i in items.reversed}{i}{/for} {n.mod(4)} "
                + "{str:fmt('%s-%s', 'a', 'b')} {pattern.fmt('c', 'd')} {time:format(day, 'd/M/yyyy')} {day.format('yyyy')} "
                + "{config:property('quarkus.http.host')} {config:integer('quarkus.http.port')} {map.get('k')} {map.k} {map.containsKey('x')}")
                .data("items", List.of("a", "b", "c"), "n", 10, "day", LocalDate.of(2026, 12, 17), "map", Map.of("k", "v"), "pattern", "%s+%s")
                .render();
        // Traced: take(2) gives [a, b], items.1 and get(2) give b and c, reversed gives cba, and
        // 10 mod 4 is 2. The two fmt calls give a-b and c+d. config:integer gives the port chosen
        // in start, map.k gives v, and containsKey('x') gives false.
        assertEquals("[a, b] b c cba 2 a-b c+d 17/12/2026 2026 localhost " + port + " v v false", rendered);
        // strict rendering, the default: a missing property fails the rendering
        assertThrows(TemplateException.class, () -> engine.parse("{items.nothing}").data("items", List.of()).render());
    }

    @Test
    void securityChecksOfTheInterceptors() throws Exception {
        QuarkusSecurityIdentity anonymous = QuarkusSecurityIdentity.builder().setAnonymous(true).build();
        QuarkusSecurityIdentity user = QuarkusSecurityIdentity.builder().setPrincipal(new QuarkusPrincipal("user"))
                .addRole("user").build();
        // For each interceptor, both its constructor and its intercept method must map to the
        // matching check class. Only PermitAll lets the anonymous identity through; DenyAll also
        // rejects a user who has a role.
        for (String interceptor : List.of("PermitAll", "Authenticated", "RolesAllowed", "DenyAll")) {
            String className = "io.quarkus.security.runtime.interceptor." + interceptor + "Interceptor";
            for (MethodDescription method : List.of(new MethodDescription(className, "<init>", new String[0]),
                    new MethodDescription(className, "intercept", new String[] { "javax.interceptor.InvocationContext" }))) {
                SecurityCheck check = SecurityCheckRecorder.getStorage().getSecurityCheck(method);
                assertEquals("io.quarkus.security.runtime.interceptor.check." + interceptor + "Check",
                        check.getClass().getName());
                if (interceptor.equals("PermitAll")) {
                    check.apply(anonymous, method, new Object[0]);
                } else {
                    assertThrows(UnauthorizedException.class, () -> check.apply(anonymous, method, new Object[0]));
                }
                if (interceptor.equals("DenyAll")) {
                    assertThrows(ForbiddenException.class, () -> check.apply(user, method, new Object[0]));
                }
            }
        }
    }

    @Test
    void managedExecutorPropagatesTheRequestContext() throws Exception {
        // The synthetic ManagedExecutor bean, created from the "ManagedExecutor" supplier.
        ManagedExecutor executor = Arc.container().instance(ManagedExecutor.class).get();
        Arc.container().requestContext().activate();
        try {
            // Sets a value on the request-scoped bean from the test thread. The task then reads it
            // from a pool thread.
            Arc.container().instance(CurrentVertxRequest.class).get().setOtherHttpContextObject("submitted");
            String seen = executor.supplyAsync(() -> Thread.currentThread().getName() + " "
                    + Arc.container().instance(CurrentVertxRequest.class).get().getOtherHttpContextObject()).get();
            // The name shows that the task ran on the pool, and "submitted" shows that it saw the
            // test thread's request context.
            assertTrue(seen.matches("executor-thread-\\d+ submitted"), seen);
        } finally {
            // Terminated in finally so the request context never stays active on the test thread.
            Arc.container().requestContext().terminate();
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void answersThroughRestEasyThenStops() throws Exception {
        assertEquals(404, get("/no-such-path").statusCode());
        // The executor is fetched before stop, which closes the context that holds it.
        ExecutorService executor = (ExecutorService) ApplicationImpl.STARTUP_CONTEXT.getValue("proxykey35");
        application.stop();
        assertTrue(executor.isShutdown());
        assertNull(Arc.container());
        assertThrows(ConnectException.class, () -> new Socket("localhost", port).close());
    }

    /**
     * A plain GET against the application's port, with the body read as a String.
     */
    static HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return CLIENT.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * The socket closes on return, so the port is free for the caller to bind.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
