/*
 * Stand-in for the Minecraft (Bukkit) server, the host of the plug-in. Not the real server: it has
 * only what the three parts call, plus the host's own part that the console and the tests use
 * (load a plug-in, enable and disable it, let a player join, run a command line).
 */
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Console console;
	private JavaPlugin plugin;

	/** What players and the console are sent is kept, and printed to out unless it is null. */
	public Server(PrintStream out) {
		this.out = out;
		this.console = new Console(out);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Player[] getOnlinePlayers() {
		return players.values().toArray(new Player[0]);
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public Console getConsole() {
		return console;
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	/** Loads the plug-in that the loader's plugin.yml names, with its data in folder/name/. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader, File folder) throws Exception {
		Map<String, Object> yml = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		PluginDescriptionFile description = new PluginDescriptionFile(yml);
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, description.getName()), loader);
		Map<String, Map<String, Object>> commandList = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> entry : commandList.entrySet()) {
			PluginCommand command = new PluginCommand(entry.getKey(), plugin);
			commands.put(entry.getKey().toLowerCase(), command);
			for (String alias : (List<String>) entry.getValue().getOrDefault("aliases", List.of())) {
				commands.put(alias.toLowerCase(), command);
			}
		}
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
		for (Map.Entry<String, Map<String, Object>> entry : permissions.entrySet()) {
			Permission permission = new Permission(entry.getKey());
			// Only default: true gives TRUE, and anything else, none included, gives FALSE, unlike
			// Bukkit, where a missing default means op.
			permission.setDefault(Boolean.TRUE.equals(entry.getValue().get("default")) ? PermissionDefault.TRUE : PermissionDefault.FALSE);
			pluginManager.addPermission(permission);
		}
		return plugin;
	}

	public void enable() {
		plugin.onEnable();
	}

	public void disable() {
		plugin.onDisable();
	}

	/** A player joins in the given world, holding the given permission nodes. */
	public Player join(String name, String world, String... nodes) {
		Player player = new Player(pluginManager, out, name, new World(world), Set.copyOf(Arrays.asList(nodes)));
		players.put(name, player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/** Runs a command line for the sender: the first word is the command's name or alias. */
	public void command(CommandSender sender, String line) {
		String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
		PluginCommand command = getCommand(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			plugin.getLogger().log(Level.SEVERE, "Error executing '" + line + "'", e);
		}
	}
}
