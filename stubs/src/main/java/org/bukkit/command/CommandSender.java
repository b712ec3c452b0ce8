/* Stand-in for Bukkit's CommandSender: keeps what it is sent, and prints it with its prefix. */
package org.bukkit.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public abstract class CommandSender {
	/** Every message this sender was sent, in order. */
	public final List<String> received = new ArrayList<String>();
	private final PrintStream out;
	private final String prefix;

	protected CommandSender(PrintStream out, String prefix) {
		this.out = out;
		this.prefix = prefix;
	}

	public void sendMessage(String message) {
		received.add(message);
		if (out != null) {
			out.println(prefix + message);
		}
	}

	public abstract boolean hasPermission(String node);
}
