/*
 * Stand-in for a BungeeCord proxy, for running and testing ClanSystem where no proxy or game client can
 * be had. It does the proxy's part with the API's own PluginManager: loads the plug-in jars from its
 * plugins folder, enables them and dispatches the commands that players type. Players are named lines
 * of input: a player comes online with its first line, and what it is sent is printed as [Name] message.
 * Everything else a proxy does answers with a plain default.
 */
package de.obvavex.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BungeeStandIn extends ProxyServer {

    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE");
    private final ProxyConfig config = plain(ProxyConfig.class, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
    private PluginManager pluginManager;

    public BungeeStandIn(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        ProxyServer.setInstance(this);
    }

    /**
     * Starts the MongoDB stand-in with the plug-in's database.json defaults and the proxy with the
     * plugins folder given (plugins by default), then dispatches lines "<player> /clan <args>" from
     * standard input until it ends.
     */
    public static void main(String[] args) throws IOException {
        MongoStandIn.start("localhost", 27017, "root", "SuperSecretPassword");
        BungeeStandIn proxy = new BungeeStandIn(new File(args.length > 0 ? args[0] : "plugins"));
        proxy.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            if (!line.isBlank()) {
                String[] parts = line.trim().split(" ", 2);
                proxy.getPluginManager().dispatchCommand(proxy.player(parts[0]), parts[1].substring(1));
            }
        }
        System.exit(0);
    }

    /**
     * Loads and enables the plug-ins in the plugins folder, as a proxy does when it starts; a second
     * call is a restart.
     */
    public void start() {
        pluginManager = new PluginManager(this);
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /**
     * The online player of that name; one that isn't online yet comes online.
     */
    public ProxiedPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> sender(ProxiedPlayer.class, name));
    }

    private static <T extends CommandSender> T sender(Class<T> type, String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
        return plain(type, (proxy, method, args) -> switch (method.getName()) {
            case "getName", "toString" -> name;
            case "getUniqueId" -> uuid;
            case "sendMessage" -> {
                System.out.println("[" + name + "] " + args[0]);
                yield null;
            }
            default -> method.getReturnType() == boolean.class ? false : null;
        });
    }

    private static <T> T plain(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler));
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public ProxiedPlayer getPlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return Collections.emptyList();
    }

    @Override
    public String getTranslation(String name, Object... args) {
        return name;
    }

    @Override
    public String getName() {
        return "BungeeCord stand-in";
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    // What neither the plug-in nor PluginManager calls: plain defaults.

    @Override
    public Map<String, ServerInfo> getServers() {
        return Collections.emptyMap();
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return null;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        return null;
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        return null;
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void stop(String reason) {
    }

    @Override
    public void registerChannel(String channel) {
    }

    @Override
    public void unregisterChannel(String channel) {
    }

    @Override
    public Collection<String> getChannels() {
        return Collections.emptyList();
    }

    @Override
    public String getGameVersion() {
        return null;
    }

    @Override
    public int getProtocolVersion() {
        return 0;
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        return null;
    }

    @Override
    public TaskScheduler getScheduler() {
        return null;
    }

    @Override
    public void broadcast(String message) {
    }

    @Override
    public void broadcast(BaseComponent... message) {
    }

    @Override
    public void broadcast(BaseComponent message) {
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String name) {
        return Collections.emptyList();
    }

    @Override
    public Title createTitle() {
        return null;
    }

    @Override
    public Unsafe unsafe() {
        return null;
    }
}
