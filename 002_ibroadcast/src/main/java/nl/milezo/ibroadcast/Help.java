/*
 * Sends a paged, color-coded command reference to the sender who ran a command. A Help object
 * keeps the sender and the plugin. getHelp passes only the "help" topic on to fileHelp. fileHelp
 * prints a header and then the lines for one page through send, which runs each line through the
 * plugin's color translation before delivering it.
 */
package nl.milezo.ibroadcast;

import org.bukkit.command.CommandSender;

/*
 * Handler class for the help info
 */

public class Help {
	/**
	 * The sender receives every line, while the plugin supplies the name shown in headers and the
	 * color translation.
	 */
	private CommandSender sender;
	private iBroadcast plugin;
	public Help(CommandSender sender, iBroadcast plugin) {
		this.sender = sender;
		this.plugin = plugin;
	}

	/**
	 * The topic match ignores case, and any other topic sends nothing at all; page must not be
	 * null, since fileHelp calls toString on it and unboxes it.
	 */
	public void getHelp(String file, Integer page) {
		if (file.equalsIgnoreCase("help")) {
			fileHelp(page);
		}
	}
	
	private void fileHelp(Integer page) {
		// Keep this in step with the number of page branches below.
		String maxPages = "4";
		// The header goes out before the page check, so page 5 still shows "page 5/4" followed by
		// the not-found line.
		send("&a" + plugin.getDescription().getName() + "&f commands (&apage &6" + page.toString() + "/" + maxPages + "&f):");
		if (page == 1) {
			send("&6/ibc lists");
			send("    &bReturns all message-lists defined with thier permission node");
			send("&6/ibc lists &c<message_list>");
			send("    &bReturns all messages of the message-list");
			send("&6/ibc reload");
			send("    &bReloads the config file of " + plugin.getDescription().getName());
			send("&6/ibc add &c[list_name] <message>");
			send("    &bAdds a message to the given message-list or the default list");
		} else if (page == 2) {
			send("&6/ibc edit &c<list_name> <index> <message>");
			send("    &bChanges the message given at the index of the message-list");
			send("&6/ibc remove &c<list_name> <index>");
			send("    &bRemoves the message given at the index of the message-list");
			send("&6/ibc list add &c<list_name>");
			send("    &bThis will create a new message-list and return the permission node");
			send("&6/ibc list remove &c<list_name>");
			send("    &bThis will remove the message-list");
		} else if (page == 3) {
			send("&6/ibc list set &c<list_name>&6 prefix &c<prefix>");
			send("    &bSets the prefix of the message list");
			send("&6/ibc list set &c<list_name>&6 enabled &ctrue&f/&cfalse");
			send("    &bEnable or disable the message list");
			send("&6/ibc list set &c<list_name>&6 random &ctrue&f/&cfalse");
			send("    &bEnable or disable the random function of the message list");
			send("&6/ibc list set &c<list_name>&6 delay &c<seconds>");
			send("    &bSets the delay of the message list in seconds");
		} else if (page == 4) {
			send("&6/ibc set &cenabled&6 &4true/false");
			send("    &bEnables or disables the plugin");
			send("&6/ibc set &cmotd&6 &4true/false");
			send("    &bEnables or disables the motd");
			send("&6/ibc set &cdebug&6 &4true/false");
			send("    &bEnables or disables the debug mode (use this carefully, can flood the server!)");
		} else {
            send("&6Requested page does not exist!");
		}
	}
	
	/**
	 * Each line's & codes are translated separately before sending.
	 */
	private void send(String s) {
		sender.sendMessage(plugin.applyColors(s));
	}
}
