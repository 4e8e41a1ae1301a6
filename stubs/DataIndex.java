import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

/**
 * Stand-in for the Data Index service, which can't be had here: a small program of its own that answers what the
 * process SVG add-on's data index client sends, POST /graphql with a ProcessInstances query filtered by
 * id equal, with the node instances (definitionId, exit) of that process instance. The process instances are read
 * from the JSON file given as first argument: an array of objects with an id and their nodes.
 * Usage: java -cp <runtime classpath> stubs/DataIndex.java <data.json> [port]
 */
public class DataIndex {

    static final Pattern ID_EQUAL = Pattern.compile("id\\s*:\\s*\\{\\s*equal\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        JsonArray instances = new JsonArray(Files.readString(Path.of(args[0])));
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8180;
        Vertx.vertx().createHttpServer().requestHandler(request -> {
            request.bodyHandler(body -> {
                Matcher id = ID_EQUAL.matcher(body.toJsonObject().getString("query"));
                String instanceId = id.find() ? id.group(1) : null;
                JsonArray found = new JsonArray();
                for (Object instance : instances) {
                    if (((JsonObject) instance).getString("id").equals(instanceId)) {
                        JsonArray nodes = new JsonArray();
                        for (Object node : ((JsonObject) instance).getJsonArray("nodes")) {
                            nodes.add(new JsonObject().put("definitionId", ((JsonObject) node).getString("definitionId"))
                                    .put("exit", ((JsonObject) node).getString("exit")));
                        }
                        found.add(new JsonObject().put("nodes", nodes));
                    }
                }
                request.response().putHeader("Content-Type", "application/json")
                        .end(new JsonObject().put("data", new JsonObject().put("ProcessInstances", found)).encode());
            });
        }).listen(port, "localhost").toCompletionStage().toCompletableFuture().join();
        System.out.println("Data Index stand-in listening on http://localhost:" + port + "/graphql");
    }
}
