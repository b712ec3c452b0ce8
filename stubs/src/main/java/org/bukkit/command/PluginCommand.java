/* Stand-in for Bukkit's PluginCommand: a command of plugin.yml, run by the plug-in until another executor is set. */
package org.bukkit.command;

public class PluginCommand extends Command {
	private CommandExecutor executor;

	public PluginCommand(String name, CommandExecutor executor) {
		super(name);
		this.executor = executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public boolean execute(CommandSender sender, String label, String[] args) {
		// False sends nothing here, while Bukkit then sends the usage.
		return executor.onCommand(sender, this, label, args);
	}
}
