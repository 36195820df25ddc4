/*
 * Declares the clan operations: lookups by owner, name or player, membership and invite checks,
 * and the mutating commands that report success as a boolean.
 */
package de.obvavex.interfaces;

import de.obvavex.ClanSystem;
import de.obvavex.objects.clan.Clan;

import java.util.UUID;

import net.md_5.bungee.api.CommandSender;

public interface IClanManager {

    /**
     * Interface fields are implicitly static and final, so this is read once when the interface is
     * first initialized; the plugin config must already be loaded by then.
     */
    String prefix = ClanSystem.getClanSystem().getPluginConfig().getString("prefix");

    Clan getClanByOwner(UUID uuid);

    Clan getClanByName(String name);

    Clan getClanByPlayer(String name);

    Clan getClanByPlayer(UUID uuid);

    boolean isPlayerInAClan(UUID uuid);

    boolean isPlayerInClan(Clan clan, UUID uuid);

    boolean isPlayerInClan(Clan clan, String name);

    boolean isPlayerInvited(Clan clan, UUID uuid);

    boolean isPlayerOwner(Clan clan, UUID uuid);

    boolean sendHelp(CommandSender commandSender, int page);

    boolean createClan(UUID uuid, String clanName, String clanTag);

    boolean deleteClan(UUID uuid);

    boolean invitePlayerToClan(UUID uuid, UUID target);

    boolean removePlayerFromClan(UUID uuid, String name);

    boolean denyClanInvite(UUID uuid, String clan);

    boolean acceptClanInvite(UUID uuid, String clan);

}
