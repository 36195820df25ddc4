/*
 * Runs the /clan sub-commands as named players through one PluginFixture and checks two things:
 * the chat lines each player got, rebuilt from config.json by reply, and the clan documents read
 * straight from the MongoDB collection. The fixture is started once for the class, and only the
 * clans collection is cleared before each test, so config files and players who have come online
 * carry over between tests. A player comes online the first time say names them. The last test
 * reaches the plug-in's clan manager by reflection through call.
 */
package de.obvavex;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.plugin.Plugin;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of /clan, each through the plug-in jar as the proxy loads it, with the stored clans checked.
 */
class ClanSystemIT {

    /**
     * Shared by every test; its proxy keeps one player map for the whole run, so a name that has
     * spoken once stays online.
     */
    static PluginFixture proxy;

    @BeforeAll
    static void startProxy() throws Exception {
        // Copies the built jar, starts the database, writes database.json and starts the proxy,
        // whose enabling writes the config.json that reply reads.
        proxy = new PluginFixture();
    }

    @BeforeEach
    void emptyDatabase() {
        // An empty filter matches every document, so each test starts with no clans; nothing else
        // is reset.
        proxy.clans.deleteMany(new Document());
    }

    /** Alice owns Wolves, Bob is a member. */
    private void wolvesWithBob() {
        // Ends with Wolves owned by Alice, Bob in clanPlayers and no open requests.
        proxy.say("Alice", "clan create Wolves WLF");
        proxy.say("Alice", "clan invite Bob");
        proxy.say("Bob", "clan accept Wolves");
    }

    private Document wolves() {
        // first() gives null when no clan is named Wolves, so a later getList on it throws instead
        // of failing an assertion.
        return proxy.clans.find(new Document("clanName", "Wolves")).first();
    }

    @Test
    void enableWritesMissingConfigAndKeepsDatabaseSettings() throws Exception {
        // The fixture writes only database.json, so this file comes from the plug-in's defaults on
        // enable.
        String config = Files.readString(proxy.dataFolder.resolve("config.json"));
        assertTrue(config.contains("\"prefix\": \"§7[§bClan§7] §8» §7\""));
        assertTrue(config.contains("\"createdMessage\": \"§aClan erfolgreich erstellt!\""));
        // Gson's toString puts no space after the colon, unlike config.json's layout; the match
        // shows the user the fixture wrote is kept.
        assertTrue(Files.readString(proxy.dataFolder.resolve("database.json")).contains("\"user\":\"clans\""));
        assertTrue(proxy.proxy.getPluginManager().getCommands().stream().anyMatch(command -> command.getKey().equals("clan")));
    }

    @Test
    void helpShowsPageZero() throws Exception {
        List<String> page = proxy.say("Alice", "clan");
        // Nine lines: the frame at index 0 and 8 shows page 0 of 0, with the command entries
        // between.
        assertEquals(9, page.size());
        assertEquals("[Alice] §7[§bClan§7] §8» §7------------[ 0§7/§b0§7 ]------------", page.get(0));
        assertEquals(page.get(0), page.get(8));
        assertEquals("[Alice] §7[§bClan§7] §8» §7/invite [Name] §8┃ §b Lädt einen Spieler in deinen Clan ein!", page.get(4));
        // An explicit page 0 and an unknown sub-command with extra arguments both give the same
        // page.
        assertEquals(page, proxy.say("Alice", "clan help 0"));
        assertEquals(page, proxy.say("Alice", "clan a b c d"));
    }

    @Test
    void helpRefusesOtherPagesAndConsole() throws Exception {
        assertEquals(List.of(proxy.reply("Alice", "wrongPage")), proxy.say("Alice", "clan help 1"));
        assertEquals(List.of(proxy.reply("Alice", "wrongNumber")), proxy.say("Alice", "clan help abc"));
        // The console's messages would also print as lines starting with "[", so the empty list
        // shows the console is sent nothing.
        assertEquals(List.of(), proxy.send(proxy.proxy.getConsole(), "clan"));
    }

    @Test
    void createStoresClan() throws Exception {
        assertEquals(List.of(proxy.reply("Alice", "createdMessage")), proxy.say("Alice", "clan create Wolves WLF"));
        Document clan = wolves();
        // The owner is stored as the UUID string the proxy derives from the name, and is not
        // listed in clanPlayers.
        assertEquals(proxy.uuid("Alice"), clan.getString("clanOwner"));
        assertEquals("WLF", clan.getString("clanTag"));
        assertEquals(List.of(), clan.getList("clanPlayers", Document.class));
        assertEquals(List.of(), clan.getList("clanRequests", Document.class));
        assertTrue(clan.getString("clanID").length() > 0);
    }

    @Test
    void createRefusesClanMembersAndTakenNames() throws Exception {
        wolvesWithBob();
        assertEquals(List.of(proxy.reply("Alice", "alreadyInClan")), proxy.say("Alice", "clan create Other OTH"));
        assertEquals(List.of(proxy.reply("Bob", "alreadyInClan")), proxy.say("Bob", "clan create Other OTH"));
        // Dave is in no clan, so his refusal comes from the taken name alone; a different tag does
        // not help.
        assertEquals(List.of(proxy.reply("Dave", "notCreatedMessage")), proxy.say("Dave", "clan create Wolves XYZ"));
        assertEquals(1, proxy.clans.countDocuments());
    }

    @Test
    void inviteAddsRequestAndTellsTarget() throws Exception {
        proxy.say("Alice", "clan create Wolves WLF");
        // Brings Bob online so the invite finds him; the help page this prints is discarded.
        proxy.say("Bob", "clan");
        // The invited player's line comes before the inviter's.
        assertEquals(List.of(proxy.reply("Bob", "clanInvited", "%clan%", "Wolves"), proxy.reply("Alice", "playerInvited", "%player%", "Bob")),
                proxy.say("Alice", "clan invite Bob"));
        assertEquals(List.of(new Document("uuid", proxy.uuid("Bob"))), wolves().getList("clanRequests", Document.class));
    }

    @Test
    void inviteRefusesOfflineAndUnfitPlayers() throws Exception {
        // No test ever speaks as Ghost, so the proxy has no such player; the name fills the
        // %player% placeholder.
        assertEquals(List.of(proxy.reply("Alice", "playerNotOnline", "%player%", "Ghost")), proxy.say("Alice", "clan invite Ghost"));
        proxy.say("Carl", "clan");
        // Carl is online and free, so the refusal concerns Alice, who has no clan yet.
        assertEquals(List.of(proxy.reply("Alice", "notInClan")), proxy.say("Alice", "clan invite Carl"));
        wolvesWithBob();
        assertEquals(List.of(proxy.reply("Alice", "playerAlreadyInClan", "%player%", "Bob")), proxy.say("Alice", "clan invite Bob"));
        // Bob is a member but not the owner.
        assertEquals(List.of(proxy.reply("Bob", "playerNotInvited", "%player%", "Carl")), proxy.say("Bob", "clan invite Carl"));
        proxy.say("Alice", "clan invite Carl");
        // A second invite of Carl is refused, and no duplicate request is stored.
        assertEquals(List.of(proxy.reply("Alice", "playerAlreadyInvited", "%player%", "Carl")), proxy.say("Alice", "clan invite Carl"));
        assertEquals(1, wolves().getList("clanRequests", Document.class).size());
    }

    @Test
    void acceptMakesMember() throws Exception {
        proxy.say("Alice", "clan create Wolves WLF");
        proxy.say("Alice", "clan invite Bob");
        assertEquals(List.of(proxy.reply("Bob", "clanInviteAccepted", "%clan%", "Wolves")), proxy.say("Bob", "clan accept Wolves"));
        Document clan = wolves();
        // Accepting moves Bob from clanRequests into clanPlayers, now stored with uuid and name.
        assertEquals(List.of(new Document("uuid", proxy.uuid("Bob")).append("name", "Bob")), clan.getList("clanPlayers", Document.class));
        assertEquals(List.of(), clan.getList("clanRequests", Document.class));
    }

    @Test
    void denyRemovesRequest() throws Exception {
        proxy.say("Alice", "clan create Wolves WLF");
        proxy.say("Alice", "clan invite Bob");
        assertEquals(List.of(proxy.reply("Bob", "clanInviteDenied", "%clan%", "Wolves")), proxy.say("Bob", "clan deny Wolves"));
        assertEquals(List.of(), wolves().getList("clanRequests", Document.class));
        assertEquals(List.of(), wolves().getList("clanPlayers", Document.class));
    }

    @Test
    void acceptAndDenyRefuseUnknownClanMembersAndUninvited() throws Exception {
        wolvesWithBob();
        // The same three refusals hold for both sub-commands: an unknown clan, a player already in
        // a clan, and a clan that never invited the player.
        for (String command : List.of("accept", "deny")) {
            assertEquals(List.of(proxy.reply("Carl", "clanNotExists", "%clan%", "Nope")), proxy.say("Carl", "clan " + command + " Nope"));
            assertEquals(List.of(proxy.reply("Bob", "alreadyInClan")), proxy.say("Bob", "clan " + command + " Wolves"));
            assertEquals(List.of(proxy.reply("Carl", "clanNotInvited", "%clan%", "Wolves")), proxy.say("Carl", "clan " + command + " Wolves"));
        }
        assertEquals(1, wolves().getList("clanPlayers", Document.class).size());
    }

    @Test
    void removeDropsMemberAndTellsThem() throws Exception {
        wolvesWithBob();
        // The removed player is told before the owner.
        assertEquals(List.of(proxy.reply("Bob", "clanRemovePlayer", "%clan%", "Wolves"), proxy.reply("Alice", "playerRemoveClan", "%player%", "Bob")),
                proxy.say("Alice", "clan remove Bob"));
        assertEquals(List.of(), wolves().getList("clanPlayers", Document.class));
    }

    @Test
    void removeRefusesOutsidersMembersAndStrangers() throws Exception {
        assertEquals(List.of(proxy.reply("Carl", "notInClan")), proxy.say("Carl", "clan remove Bob"));
        wolvesWithBob();
        assertEquals(List.of(proxy.reply("Bob", "notClanOwner")), proxy.say("Bob", "clan remove Alice"));
        // Zed has never come online, yet the reply is playerNotInClan, not playerNotOnline.
        assertEquals(List.of(proxy.reply("Alice", "playerNotInClan", "%player%", "Zed")), proxy.say("Alice", "clan remove Zed"));
        assertEquals(1, wolves().getList("clanPlayers", Document.class).size());
    }

    @Test
    void deleteRemovesClanAndTellsMembers() throws Exception {
        wolvesWithBob();
        // Members are told before the owner gets clanDeleteSuccess.
        assertEquals(List.of(proxy.reply("Bob", "clanDeleted", "%clan%", "Wolves"), proxy.reply("Alice", "clanDeleteSuccess")),
                proxy.say("Alice", "clan delete"));
        assertEquals(0, proxy.clans.countDocuments());
        // Once the clan is deleted, its name is free for another player.
        assertEquals(List.of(proxy.reply("Dave", "createdMessage")), proxy.say("Dave", "clan create Wolves WLF"));
    }

    @Test
    void deleteRefusesOutsidersAndMembers() throws Exception {
        assertEquals(List.of(proxy.reply("Carl", "notInClan")), proxy.say("Carl", "clan delete"));
        wolvesWithBob();
        assertEquals(List.of(proxy.reply("Bob", "notClanOwner")), proxy.say("Bob", "clan delete"));
        assertEquals(1, proxy.clans.countDocuments());
    }

    @Test
    void clanManagerAnswersLookupsFromStoredClans() throws Exception {
        wolvesWithBob();
        // Gives Carl an open request but no membership.
        proxy.say("Alice", "clan invite Carl");
        Plugin plugin = proxy.proxy.getPluginManager().getPlugin("ClanSystem");
        Object clanManager = call(call(plugin, "getClanSystem"), "getClanManager");
        UUID alice = UUID.fromString(proxy.uuid("Alice")), bob = UUID.fromString(proxy.uuid("Bob")), carl = UUID.fromString(proxy.uuid("Carl"));

        Object clan = call(clanManager, "getClanByName", "Wolves");
        assertEquals("Wolves", call(clan, "getClanName"));
        assertNull(call(clanManager, "getClanByName", "Nope"));
        assertEquals("Wolves", call(call(clanManager, "getClanByOwner", alice), "getClanName"));
        assertEquals("Wolves", call(call(clanManager, "getClanByPlayer", bob), "getClanName"));
        // A name in lower case still finds Bob, so this lookup matches names without regard to
        // case.
        assertEquals("Wolves", call(call(clanManager, "getClanByPlayer", "bob"), "getClanName"));
        // Carl's open request does not count as membership.
        assertNull(call(clanManager, "getClanByPlayer", carl));
        assertEquals(List.of(true, true, false), List.of(call(clanManager, "isPlayerInAClan", alice), call(clanManager, "isPlayerInAClan", bob), call(clanManager, "isPlayerInAClan", carl)));
        assertEquals(List.of(true, false), List.of(call(clanManager, "isPlayerOwner", clan, alice), call(clanManager, "isPlayerOwner", clan, bob)));
        assertEquals(List.of(true, false), List.of(call(clanManager, "isPlayerInvited", clan, carl), call(clanManager, "isPlayerInvited", clan, bob)));
        // Each returns false: Carl removing Bob without owning Wolves, and accepting or denying a
        // clan that does not exist.
        assertEquals(List.of(false, false, false), List.of(call(clanManager, "removePlayerFromClan", carl, "Bob"), call(clanManager, "denyClanInvite", carl, "Nope"), call(clanManager, "acceptClanInvite", carl, "Nope")));
    }

    /** Calls a public method of the plug-in's classes, which come from the plug-in's class loader. */
    private static Object call(Object target, String method, Object... args) throws Exception {
        // Parameter types come from the arguments' runtime classes, so getMethod finds only a
        // public method declared with exactly those types, and no argument may be null.
        List<Class<?>> types = new ArrayList<>();
        for (Object arg : args) {
            types.add(arg.getClass());
        }
        // invoke boxes primitive results, so boolean answers come back as Boolean, as the List.of
        // comparisons expect.
        return target.getClass().getMethod(method, types.toArray(Class<?>[]::new)).invoke(target, args);
    }
}
