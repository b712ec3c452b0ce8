/* Stand-in for Bukkit's Player: a name, a world, and the permission nodes given when it joined. */
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;

public class Player extends CommandSender {
	private final PluginManager pluginManager;
	private final String name;
	private final World world;
	private final Set<String> nodes;

	public Player(PluginManager pluginManager, PrintStream out, String name, World world, Set<String> nodes) {
		super(out, "[" + name + "] ");
		this.pluginManager = pluginManager;
		this.name = name;
		this.world = world;
		this.nodes = nodes;
	}

	public String getDisplayName() {
		return name;
	}

	public String getPlayerListName() {
		return name;
	}

	public World getWorld() {
		return world;
	}

	/** A node given at join, or a registered permission that is true by default. */
	public boolean hasPermission(String node) {
		// Unlike Bukkit, operator status and negated nodes play no part here.
		Permission permission = pluginManager.getPermission(node);
		return nodes.contains(node) || (permission != null && permission.getDefault() == PermissionDefault.TRUE);
	}
}
