package de.obvavex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;

import de.bwaldvogel.mongo.MongoServer;
import de.obvavex.stubs.BungeeStandIn;
import de.obvavex.stubs.MongoStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.CommandSender;

import org.bson.Document;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The built plug-in jar in the plugins folder of the BungeeCord stand-in, with a MongoDB stand-in on a
 * free port behind it, written with its login into plugins/ClanSystem/database.json before the start.
 */
class PluginFixture {

    final Path dataFolder;
    final BungeeStandIn proxy;
    final MongoCollection<Document> clans;

    PluginFixture() throws IOException {
        Path plugins = Files.createTempDirectory("proxy").resolve("plugins");
        dataFolder = Files.createDirectories(plugins.resolve("ClanSystem"));
        Files.copy(Path.of(System.getProperty("pluginJar")), plugins.resolve("ClanSystem.jar"));
        clans = startDatabase("clans", "clanPassword");
        proxy = new BungeeStandIn(plugins.toFile());
        proxy.start();
    }

    /**
     * Starts another MongoDB stand-in, points database.json at it and returns its "clans" collection.
     */
    MongoCollection<Document> startDatabase(String user, String password) throws IOException {
        MongoServer server = MongoStandIn.start("localhost", 0, user, password);
        int port = server.getLocalAddress().getPort();
        JsonObject database = new JsonObject();
        database.addProperty("host", "localhost");
        database.addProperty("user", user);
        database.addProperty("password", password);
        database.addProperty("port", port);
        database.addProperty("database", "ClanTests");
        Files.writeString(dataFolder.resolve("database.json"), database.toString());
        return new MongoClient(new MongoClientURI("mongodb://" + user + ":" + password + "@localhost:" + port + "/?authSource=admin"))
                .getDatabase("ClanTests").getCollection("clans");
    }

    /**
     * Dispatches a command as the player of that name, who comes online, and returns what players were
     * sent, as "[Name] message" lines.
     */
    List<String> say(String player, String command) {
        return send(proxy.player(player), command);
    }

    List<String> send(CommandSender sender, String command) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            proxy.getPluginManager().dispatchCommand(sender, command);
        } finally {
            System.setOut(console);
        }
        return Arrays.stream(printed.toString(UTF_8).split("\n")).filter(line -> line.startsWith("[")).toList();
    }

    /**
     * The reply line that config.json gives for a key, as the player is sent it.
     */
    String reply(String player, String key) throws IOException {
        JsonObject config = JsonParser.parseString(Files.readString(dataFolder.resolve("config.json"))).getAsJsonObject();
        return "[" + player + "] " + config.get("prefix").getAsString() + config.get(key).getAsString();
    }

    String reply(String player, String key, String placeholder, String value) throws IOException {
        return reply(player, key).replace(placeholder, value);
    }

    String uuid(String player) {
        return proxy.player(player).getUniqueId().toString();
    }
}
