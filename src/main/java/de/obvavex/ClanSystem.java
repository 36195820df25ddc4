/*
 * Boots the clan plugin on a BungeeCord proxy. onEnable stores the instance in a static field,
 * builds the plugin and database settings from default JSON objects, creates the ClanManager and
 * registers the clan command. Other classes reach these shared objects through getClanSystem and
 * the instance getters, so those calls only return usable values after onEnable has run. The
 * message defaults use § colour codes, and some contain the %clan% and %player% placeholders that
 * the command fills in.
 */
package de.obvavex;

import com.google.gson.JsonObject;

import de.obvavex.commands.CMD_CLAN;
import de.obvavex.database.DatabaseManager;
import de.obvavex.managers.ClanManager;
import de.obvavex.objects.config.Config;

import net.md_5.bungee.api.plugin.Plugin;

public class ClanSystem extends Plugin {

    /**
     * Assigned at the start of onEnable and null until then, so any static lookup made earlier
     * gets null.
     */
    private static ClanSystem clanSystem;
    private DatabaseManager databaseManager;
    private Config databaseConfig;
    private Config pluginConfig;
    private ClanManager clanManager;

    @Override
    public void onEnable() {

        // Getting Instance
        clanSystem = this;

        // Settings are built before the manager and the command. CMD_CLAN's field initializer
        // reads getClanManager through the static instance, so the command must be registered only
        // after the manager has been assigned below.
        initPluginConfig();
        initDatabase();

        // Enabling Module "clans"
        clanManager = new ClanManager();

        // Enabling commands
        getProxy().getPluginManager().registerCommand(this, new CMD_CLAN());

    }

    // Initializing Config
    public void initPluginConfig(){
        // Default values handed to Config together with the data folder and the name config. The
        // keys here are the ones CMD_CLAN reads with getString.
        JsonObject config = new JsonObject();
        config.addProperty("color", "§b");
        config.addProperty("prefix", "§7[§bClan§7] §8» §7");
        // Sent when the help page argument is not an integer.
        config.addProperty("wrongNumber", "Keine gültige Zahl angegeben!");
        config.addProperty("helpMessage", "Zeigt dir alle wichtigen Befehle an!");
        config.addProperty("createMessage", "Erstellt einen Clan!");
        config.addProperty("deleteMessage", "Löscht deinen Clan!");
        config.addProperty("inviteMessage", "Lädt einen Spieler in deinen Clan ein!");
        config.addProperty("removeMessage", "Wirft einen Spieler aus deinen Clan!");
        config.addProperty("acceptMessage", "Nimmt eine Clan Anfrage an!");
        config.addProperty("denyMessage", "Lehnt eine Clan Anfrage ab!");

        // Some Messages
        config.addProperty("createdMessage", "§aClan erfolgreich erstellt!");
        config.addProperty("notCreatedMessage", "§cClan konnte nicht erstellt werden!");
        config.addProperty("alreadyInClan", "§cDu bist bereits in einen Clan!");
        config.addProperty("notInClan", "§cDu bist in keinen Clan!");
        config.addProperty("notClanOwner", "§cDu bist nicht der Besitzer von diesen Clan!");
        config.addProperty("wrongPage", "§cAngegebene Seite existiert nicht!");
        config.addProperty("clanDeleteSuccess", "§aClan erfolgreich gelöscht!");
        // CMD_CLAN replaces %clan% with the name the player typed, because no clan was found.
        config.addProperty("clanNotExists", "§aClan §b%clan% §7existiert nicht!");
        config.addProperty("clanDeleteError", "§cClan konnte nicht gelöscht werden!");
        // %clan% is substituted the same way in the other clan messages, using the stored clan
        // name.
        config.addProperty("clanDeleted", "§7Der Clan §b%clan% §7wurde gelöscht.");
        config.addProperty("clanInvited", "§7Du wurdest in den Clan §b%clan% §7eingeladen.");
        config.addProperty("clanNotInvited", "§7Du wurdest vom Clan §b%clan% §7nicht eingeladen!");
        config.addProperty("clanInviteAccepted", "§7Du hast die Anfrage von §b%clan% §7angenommen!");
        config.addProperty("clanInviteDenied", "§7Du hast die Anfrage von §b%clan% §7abgelehnt!");
        config.addProperty("clanRemovePlayer", "§7Du wurdest aus dem Clan §b%clan% §7geworfen!");
        // %player% is replaced with either the typed name or the online player's name, depending
        // on the subcommand.
        config.addProperty("playerNotInClan", "§7Spieler §b%player% §7ist nicht in deinen Clan!");
        config.addProperty("playerAlreadyInClan", "§7Der Spieler §b%player% §7ist bereits in einem Clan.");
        config.addProperty("playerAlreadyInvited", "§7Der Spieler §b%player% §7wurde bereits eingeladen.");
        config.addProperty("playerInvited", "§7Der Spieler §b%player% §7wurde in deinen Clan eingeladen.");
        config.addProperty("playerRemoveClan", "§7Spieler §b%player% §7wurde aus dem Clan geworfen!");
        config.addProperty("playerNotInvited", "§7Der Spieler §b%player% §7wurde nicht in deinen Clan eingeladen.");
        config.addProperty("playerNotOnline", "§7Der Spieler §b%player% §7ist nicht online.");

        // Both configs live in the plugin's data folder, resolved to an absolute path.
        pluginConfig = new Config(getDataFolder().getAbsolutePath(), "config", config);

    }

    // Initializing Database
    public void initDatabase(){
        JsonObject database = new JsonObject();
        database.addProperty("host", "localhost");
        database.addProperty("user", "root");
        database.addProperty("password", "SuperSecretPassword");
        // Added as a JSON number rather than a string, unlike the other connection values.
        database.addProperty("port", 27017);
        database.addProperty("database", "SuperDatabase");
        databaseConfig = new Config(getDataFolder().getAbsolutePath(), "database", database);
        // The manager receives the whole database Config, so that Config has to be built first.
        databaseManager = new DatabaseManager(databaseConfig);
    }

    @Override
    public void onDisable() {
    }

    // Some Getter...
    public DatabaseManager getDatabaseManager() {
        // Null before initDatabase has run.
        return databaseManager;
    }

    public Config getDatabaseConfig() {
        return databaseConfig;
    }

    public Config getPluginConfig() {
        return pluginConfig;
    }

    public ClanManager getClanManager() {
        // Null until onEnable creates it, which matters for anything built before the command
        // registration.
        return clanManager;
    }

    /**
     * Returns the instance set in onEnable, or null if onEnable has not run yet.
     */
    public static ClanSystem getClanSystem() {
        return clanSystem;
    }
}
