/*
 * Implements the clan operations on the MongoDB "clans" collection, reading each document into a
 * Clan. Lookups either query with a filter built from a Clan that has one field set, or iterate
 * over every document and decode it. Each mutating method loads a clan, edits its in-memory member
 * or request list, writes the whole object back with a "$set" update matched by the clan's own
 * filter, and messages affected players who are online on the proxy. The help text is built once
 * in the constructor from config messages. The ClanSystem singleton's database manager and config
 * must be ready before construction.
 */
package de.obvavex.managers;

import com.mongodb.BasicDBObject;
import com.mongodb.client.MongoCollection;

import de.obvavex.ClanSystem;
import de.obvavex.interfaces.IClanManager;
import de.obvavex.objects.clan.Clan;
import de.obvavex.objects.clan.ClanPlayer;
import de.obvavex.objects.clan.ClanRequest;
import de.obvavex.objects.misc.CommandPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.bson.Document;

public class ClanManager implements IClanManager {

    /**
     * Collection handle obtained once at construction and shared by every method.
     */
    private final MongoCollection<Document> collection;
    /**
     * Holds one page of seven command entries; descriptions are copied from the config at
     * construction, so later config changes do not reach the help output.
     */
    private List<CommandPage> commandPages;

    public ClanManager() {
        this.collection = ClanSystem.getClanSystem().getDatabaseManager().getMongoDatabase().getCollection("clans");
        this.commandPages = new ArrayList<>();
        commandPages.add(new CommandPage(new ArrayList<>(Arrays.asList(
                new CommandPage.CommandInfo("help [Page]", ClanSystem.getClanSystem().getPluginConfig().getString("helpMessage")),
                new CommandPage.CommandInfo("create [Name] [Tag]", ClanSystem.getClanSystem().getPluginConfig().getString("createMessage")),
                new CommandPage.CommandInfo("delete", ClanSystem.getClanSystem().getPluginConfig().getString("deleteMessage")),
                new CommandPage.CommandInfo("invite [Name]", ClanSystem.getClanSystem().getPluginConfig().getString("inviteMessage")),
                new CommandPage.CommandInfo("remove [Name]", ClanSystem.getClanSystem().getPluginConfig().getString("removeMessage")),
                new CommandPage.CommandInfo("accept [Name]", ClanSystem.getClanSystem().getPluginConfig().getString("acceptMessage")),
                new CommandPage.CommandInfo("deny [Name]", ClanSystem.getClanSystem().getPluginConfig().getString("denyMessage")))))
        );
    }

    @Override
    public Clan getClanByOwner(UUID uuid) {
        // The Clan serves both as the query source and as the result: it is filled from the first
        // matching document and returned, or null is returned when nothing matches.
        Clan filterClan = new Clan();
        filterClan.setClanOwner(uuid.toString());
        Document document = collection.find(filterClan.createFilter()).first();
        if (document == null) {
            return null;
        }
        filterClan.readDataToObject(document);
        return filterClan;
    }

    @Override
    public Clan getClanByName(String name) {
        // Same pattern as the owner lookup but with the name set; if several documents match, only
        // the first is returned.
        Clan filterClan = new Clan();
        filterClan.setClanName(name);
        Document document = collection.find(filterClan.createFilter()).first();
        if (document == null) {
            return null;
        }
        filterClan.readDataToObject(document);
        return filterClan;
    }

    @Override
    public Clan getClanByPlayer(String name) {
        // Scans the whole collection and returns the first clan that has a member with this name,
        // ignoring case; the owner field is not compared here.
        for (Document document : collection.find()) {
            Clan filterClan = new Clan();
            filterClan.readDataToObject(document);
            for (ClanPlayer clanPlayer : filterClan.getClanPlayers()) {
                if (clanPlayer.getName().equalsIgnoreCase(name)) {
                    return filterClan;
                }
            }
        }
        return null;
    }

    @Override
    public Clan getClanByPlayer(UUID uuid) {
        // Full scan; the owner is compared before the member list, and UUIDs are compared as their
        // string form.
        for (Document document : collection.find()) {
            Clan filterClan = new Clan();
            filterClan.readDataToObject(document);
            if (filterClan.getClanOwner().equals(uuid.toString())) {
                return filterClan;
            }
            for (ClanPlayer clanPlayer : filterClan.getClanPlayers()) {
                System.out.println(clanPlayer.getName());
                if (clanPlayer.getUuid().equals(uuid.toString())) {
                    return filterClan;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isPlayerInAClan(UUID uuid) {
        // Same scan as getClanByPlayer(UUID) but returning a boolean; members are checked before
        // the owner, which gives the same result.
        for (Document document : collection.find()) {
            Clan clan = new Clan();
            clan.readDataToObject(document);
            for (ClanPlayer clanPlayer : clan.getClanPlayers()) {
                if (clanPlayer.getUuid().equals(uuid.toString())) {
                    return true;
                }
            }
            if (clan.getClanOwner().equals(uuid.toString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPlayerInClan(Clan clan, UUID uuid) {
        // Only the member list counts: an owner who is not also listed as a member gives false.
        for (ClanPlayer clanPlayer : clan.getClanPlayers()) {
            if (clanPlayer.getUuid().equals(uuid.toString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPlayerInClan(Clan clan, String name) {
        for (ClanPlayer clanPlayer : clan.getClanPlayers()) {
            // Case-sensitive, unlike getClanByPlayer(String): a member stored as "Steve" is found
            // by that lookup with "steve" but is not matched here.
            if (clanPlayer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPlayerInvited(Clan clan, UUID uuid) {
        // True if the clan has any pending request for this UUID.
        for (ClanRequest clanRequest : clan.getClanRequests()) {
            if (clanRequest.getUuid().equals(uuid.toString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPlayerOwner(Clan clan, UUID uuid) {
        if (clan.getClanOwner().equals(uuid.toString())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean sendHelp(CommandSender commandSender, int page) {
        // Pages are 0-based. With one page, 0 is shown and 1 or a negative page returns false.
        if (page < 0 || page >= commandPages.size()) {
            return false;
        }
        // Header shows current page over last index, so with the single page it reads "0/0"; the
        // config "color" code is inserted before the last index.
        commandSender.sendMessage(prefix + "------------[ " + page + "§7/" + ClanSystem.getClanSystem().getPluginConfig().getString("color") + (commandPages.size() - 1) + "§7 ]------------");
        // Each entry is printed as "/" plus the command usage, a separator, then its configured
        // description.
        for (CommandPage.CommandInfo commandInfo : commandPages.get(page).getCommandInfos()) {
            commandSender.sendMessage(prefix + "/" + commandInfo.getCommandName() + " §8┃ §b " + commandInfo.getCommandDescription());
        }
        commandSender.sendMessage(prefix + "------------[ " + page + "§7/" + ClanSystem.getClanSystem().getPluginConfig().getString("color") + (commandPages.size() - 1) + "§7 ]------------");
        return true;
    }

    @Override
    public boolean createClan(UUID uuid, String clanName, String clanTag) {
        // The new clan carries name, tag and owner; it is inserted only when its filter finds no
        // document, and true means an insert happened.
        Clan filterClan = new Clan();
        filterClan.setClanName(clanName);
        filterClan.setClanTag(clanTag);
        filterClan.setClanOwner(uuid.toString());
        Document document = collection.find(filterClan.createFilter()).first();
        if (document == null) {
            collection.insertOne(filterClan.parseDataToDocument());
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteClan(UUID uuid) {
        // Only the owner can delete: the clan is found by owner UUID, and false is returned if the
        // caller owns none.
        Clan filterClan = getClanByOwner(uuid);
        if (filterClan == null) {
            return false;
        }
        for (ClanPlayer clanPlayer : filterClan.getClanPlayers()) {
            // Members are messaged before the delete while the clan name is still at hand; offline
            // players get null from the proxy and are skipped.
            ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(UUID.fromString(clanPlayer.getUuid()));
            if (proxiedPlayer != null) {
                proxiedPlayer.sendMessage(prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanDeleted").replace("%clan%", filterClan.getClanName()));
            }
        }
        // Removes the first document matching the full decoded clan.
        collection.deleteOne(filterClan.parseDataToDocument());
        return true;
    }

    @Override
    public boolean invitePlayerToClan(UUID uuid, UUID target) {
        Clan filterClan = getClanByOwner(uuid);
        // A sender who owns no clan invites no one. Otherwise only membership is checked before the
        // request is added.
        if (filterClan == null || isPlayerInClan(filterClan, target)) {
            return false;
        }
        // The request stores only the target UUID; it is appended to the loaded list and the whole
        // clan is then written back.
        ClanRequest clanRequest = new ClanRequest();
        clanRequest.setUuid(target.toString());
        filterClan.getClanRequests().add(clanRequest);
        // The update matches by the loaded clan's filter and overwrites the stored fields with the
        // in-memory state.
        collection.updateOne(filterClan.createFilter(), new BasicDBObject("$set", filterClan.parseDataToDocument()));
        // The invitee is told only when online.
        ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(UUID.fromString(clanRequest.getUuid()));
        if (proxiedPlayer != null) {
            proxiedPlayer.sendMessage(prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanInvited").replace("%clan%", filterClan.getClanName()));
        }
        return true;
    }

    @Override
    public boolean removePlayerFromClan(UUID uuid, String name) {
        // The acting player's clan comes from getClanByPlayer(UUID), which matches the owner as
        // well as any member.
        Clan filterClan = getClanByPlayer(uuid);
        if (filterClan == null) {
            return false;
        }
        for (ClanPlayer clanPlayer : filterClan.getClanPlayers()) {
            System.out.println(clanPlayer.getName());
        }
        // The check and the removeIf below both compare names case-sensitively, so every entry
        // that passed the check is removed.
        if (!isPlayerInClan(filterClan, name)) {
            return false;
        }
        filterClan.getClanPlayers().removeIf(clanPlayer -> clanPlayer.getName().equals(name));
        collection.updateOne(filterClan.createFilter(), new BasicDBObject("$set", filterClan.parseDataToDocument()));
        // Notification looks the removed player up by name and only reaches them if they are
        // online.
        ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(name);
        if (proxiedPlayer != null) {
            proxiedPlayer.sendMessage(prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanRemovePlayer").replace("%clan%", filterClan.getClanName()));
        }
        return true;
    }


    @Override
    public boolean denyClanInvite(UUID uuid, String clan) {
        // Removes every request for this UUID and persists; false when the clan name is unknown or
        // no request exists.
        Clan filterClan = getClanByName(clan);
        if (filterClan != null && isPlayerInvited(filterClan, uuid)) {
            filterClan.getClanRequests().removeIf(clanRequest -> clanRequest.getUuid().equals(uuid.toString()));
            collection.updateOne(filterClan.createFilter(), new BasicDBObject("$set", filterClan.parseDataToDocument()));
            return true;
        }
        return false;
    }

    @Override
    public boolean acceptClanInvite(UUID uuid, String clan) {
        // The new member's stored name is taken from this online player, so acceptance relies on
        // the caller being connected.
        ProxiedPlayer proxiedPlayer = ProxyServer.getInstance().getPlayer(uuid);
        Clan filterClan = getClanByName(clan);
        if (filterClan != null && isPlayerInvited(filterClan, uuid)) {
            // The request removal and the new member entry are persisted together by the one
            // "$set" update below.
            filterClan.getClanRequests().removeIf(clanRequest -> clanRequest.getUuid().equals(uuid.toString()));
            ClanPlayer clanPlayer = new ClanPlayer();
            clanPlayer.setUuid(uuid.toString());
            clanPlayer.setName(proxiedPlayer.getName());
            filterClan.getClanPlayers().add(clanPlayer);
            collection.updateOne(filterClan.createFilter(), new BasicDBObject("$set", filterClan.parseDataToDocument()));
            return true;
        }
        return false;
    }
}
