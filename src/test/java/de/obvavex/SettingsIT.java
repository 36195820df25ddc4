/*
 * Edits config.json, moves database.json to a second database, restarts the proxy and checks that
 * both edits take effect and the edited config is kept.
 */
package de.obvavex;

import com.mongodb.client.MongoCollection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Edited settings files take effect on the next start; its own class, since it restarts the proxy.
 */
class SettingsIT {

    @Test
    void editedConfigAndDatabaseSettingsApplyAfterRestart() throws Exception {
        PluginFixture proxy = new PluginFixture();
        Path configFile = proxy.dataFolder.resolve("config.json");
        String config = Files.readString(configFile).replace("Clan erfolgreich erstellt!", "Clan gegründet!");
        Files.writeString(configFile, config);
        MongoCollection<Document> otherClans = proxy.startDatabase("otherUser", "otherPassword");

        // start() builds a new PluginManager, so the plug-in loads and reads both files again.
        proxy.proxy.start();

        assertEquals(List.of("[Alice] §7[§bClan§7] §8» §7§aClan gegründet!"), proxy.say("Alice", "clan create Wolves WLF"));
        assertEquals(1, otherClans.countDocuments());
        // The first database got no clan.
        assertEquals(0, proxy.clans.countDocuments());
        assertEquals(config, Files.readString(configFile));
    }
}
