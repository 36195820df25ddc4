/*
 * Handles the clan command for players by dispatching first on the number of arguments and then on
 * the first argument. Each branch checks preconditions through ClanManager (membership, ownership,
 * invitation) and calls the matching ClanManager action. It then replies with the manager's prefix
 * plus a text from the plugin config, filling %player% or %clan% where present. Non-player senders
 * get no response. Argument counts above three show help page 0, while an unrecognised subcommand
 * with one to three arguments sends nothing.
 */
package de.obvavex.commands;

import de.obvavex.ClanSystem;
import de.obvavex.managers.ClanManager;
import de.obvavex.objects.clan.Clan;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class CMD_CLAN extends Command {

    /**
     * Resolved once, when the command is constructed, so ClanSystem must assign its manager before
     * registering this command.
     */
    private final ClanManager clanManager = ClanSystem.getClanSystem().getClanManager();

    public CMD_CLAN() {
        super("clan");
    }

    @Override
    public void execute(CommandSender commandSender, String[] args) {

        // Only players can hold clans, so any other sender is dropped silently.
        if(!(commandSender instanceof ProxiedPlayer))
            return;

        ProxiedPlayer proxiedPlayer = (ProxiedPlayer) commandSender;

        if(args.length == 0) {

            // With no arguments, help page 0 is shown and its boolean result is ignored.
            clanManager.sendHelp(commandSender, 0);

        }else if (args.length == 1){

            // delete is the only subcommand that takes one argument.
            if(args[0].equalsIgnoreCase("delete")){

                // Looked up before the membership check. The result is only used when the player
                // is in a clan, where ownership decides whether deletion runs.
                Clan clan = clanManager.getClanByPlayer(proxiedPlayer.getUniqueId());

                if(!clanManager.isPlayerInAClan(proxiedPlayer.getUniqueId()))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("notInClan"));
                else {
                    if(clanManager.isPlayerOwner(clan, proxiedPlayer.getUniqueId())) {
                        // deleteClan is keyed by the player's UUID, not by the clan, and its
                        // boolean picks the success or the error message.
                        if (clanManager.deleteClan(proxiedPlayer.getUniqueId()))
                            proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanDeleteSuccess"));
                        else
                            proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanDeleteError"));
                    }else
                        proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("notClanOwner"));
                }
            }

        }else if(args.length == 3){

            // create passes args[1] and args[2] unchanged to createClan. A player already in a
            // clan is refused before createClan is called.
            if(args[0].equalsIgnoreCase("create")){

                if(clanManager.isPlayerInAClan(proxiedPlayer.getUniqueId()))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("alreadyInClan"));

                else if(clanManager.createClan(proxiedPlayer.getUniqueId(), args[1], args[2]))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("createdMessage"));
                else
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("notCreatedMessage"));
            }
        }else if(args.length == 2){

            // help expects a page number. For example, "help x" fails parseInt and sends
            // wrongNumber, while a number that sendHelp rejects sends wrongPage.
            if(args[0].equalsIgnoreCase("help")){

                try {
                    int page = Integer.parseInt(args[1]);
                    if(!clanManager.sendHelp(proxiedPlayer, page))
                        proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("wrongPage"));

                }catch (NumberFormatException exception) {
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("wrongNumber"));
                }
            }else if(args[0].equalsIgnoreCase("invite")){

                // Looks the target up among players currently online on the proxy by name; null
                // means no such online player.
                ProxiedPlayer targetPlayer = ProxyServer.getInstance().getPlayer(args[1]);
                // Only a clan the sender owns is found here. For a member who is not the owner
                // this is null, so the already-invited check is skipped and invitePlayerToClan's
                // result decides the reply.
                Clan clan = clanManager.getClanByOwner(proxiedPlayer.getUniqueId());

                if(targetPlayer == null)
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig()
                            .getString("playerNotOnline").replace("%player%", args[1]));
                else {
                    // The checks run in order: sender membership, target membership, then an
                    // existing invitation. The first one that fails sends its message and ends the
                    // command.
                    if(!clanManager.isPlayerInAClan(proxiedPlayer.getUniqueId()))
                        proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("notInClan"));
                    else if(clanManager.isPlayerInAClan(targetPlayer.getUniqueId()))
                        proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("playerAlreadyInClan").replace("%player%", targetPlayer.getName()));
                    else if(clan != null && clanManager.isPlayerInvited(clan, targetPlayer.getUniqueId()))
                        proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("playerAlreadyInvited").replace("%player%", targetPlayer.getName()));
                    else {
                        // The invite is keyed by the sender's UUID, and a false result is reported
                        // as playerNotInvited.
                        if(clanManager.invitePlayerToClan(proxiedPlayer.getUniqueId(), targetPlayer.getUniqueId()))
                            proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("playerInvited").replace("%player%", targetPlayer.getName()));
                        else
                            proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("playerNotInvited").replace("%player%", targetPlayer.getName()));
                    }
                }
            }else if(args[0].equalsIgnoreCase("accept")){

                // The clan is found by the typed name. clanNotExists echoes args[1] as typed,
                // while the later replies use the stored clan name.
                Clan clan = clanManager.getClanByName(args[1]);

                if(clan == null)
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanNotExists").replace("%clan%", args[1]));
                else if(clanManager.isPlayerInAClan(proxiedPlayer.getUniqueId()))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("alreadyInClan"));
                else if(clanManager.acceptClanInvite(proxiedPlayer.getUniqueId(), clan.getClanName()))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanInviteAccepted").replace("%clan%", clan.getClanName()));
                else
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanNotInvited").replace("%clan%", clan.getClanName()));

            }else if(args[0].equalsIgnoreCase("deny")){

                // Uses the same checks as accept, so a player who is already in a clan cannot deny
                // a pending invitation either.
                Clan clan = clanManager.getClanByName(args[1]);

                if(clan == null)
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanNotExists").replace("%clan%", args[1]));
                else if(clanManager.isPlayerInAClan(proxiedPlayer.getUniqueId()))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("alreadyInClan"));
                else if(clanManager.denyClanInvite(proxiedPlayer.getUniqueId(), clan.getClanName()))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanInviteDenied").replace("%clan%", clan.getClanName()));
                else
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("clanNotInvited").replace("%clan%", clan.getClanName()));

            }else if(args[0].equalsIgnoreCase("remove")){

                // args[1] is passed on as a name string, so the player being removed need not be
                // online. The caller must be in a clan and must own it.
                Clan clan = clanManager.getClanByPlayer(proxiedPlayer.getUniqueId());

                if(!clanManager.isPlayerInAClan(proxiedPlayer.getUniqueId()))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("notInClan"));
                else if(!clanManager.isPlayerOwner(clan, proxiedPlayer.getUniqueId()))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("notClanOwner"));
                else if(clanManager.removePlayerFromClan(proxiedPlayer.getUniqueId(), args[1]))
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("playerRemoveClan").replace("%player%", args[1]));
                else
                    proxiedPlayer.sendMessage(clanManager.prefix + ClanSystem.getClanSystem().getPluginConfig().getString("playerNotInClan").replace("%player%", args[1]));
            }
        }else
            clanManager.sendHelp(proxiedPlayer, 0);
    }
}
