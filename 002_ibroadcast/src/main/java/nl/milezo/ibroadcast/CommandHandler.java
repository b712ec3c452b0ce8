/*
 * Handles the ibroadcastxp command, which reads and edits the message-lists and settings sections
 * of the plugin's configuration. onCommand first checks the base ibroadcastxp.commands permission
 * and then branches on the first argument. Most subcommands also check their own
 * ibroadcastxp.commands.<name> node. Each change sets the new value on plugin.getConfig() and then
 * calls plugin.saveConfig() to write it out. List contents are read through plugin.fillArray, and
 * every reply sent here passes through plugin.applyColors.
 */
package nl.milezo.ibroadcast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandHandler implements CommandExecutor
{
	/**
	 * The owning plugin, used for its configuration, saveConfig, fillArray, applyColors,
	 * description and reload.
	 */
	private iBroadcast plugin;
	public CommandHandler(iBroadcast plugin) {
		this.plugin = plugin;
	}

	/**
	 * Returns false in three cases: the sender lacks ibroadcastxp.commands, the command name is
	 * not ibroadcastxp, or remove/edit get fewer than two arguments; Bukkit then shows the
	 * command's usage. Every other path returns true, including paths that only sent a syntax or
	 * error reply.
	 */
	public boolean onCommand (CommandSender sender, Command cmd, String label, String[] args)
	{
		// This base node gates every subcommand; help and lists need nothing beyond it.
		if (sender.hasPermission("ibroadcastxp.commands")) {
			if (cmd.getName().equalsIgnoreCase("ibroadcastxp")) {
				if (args.length > 0) {
					if (args[0].equalsIgnoreCase("help")) {
						Help help = new Help(sender, plugin);
						// With exactly two arguments the second is parsed as the page number; with
						// one or with three or more, page 1 is shown.
						if (args.length == 2) {
							help.getHelp("help", Integer.parseInt(args[1].toString()));
						} else {
							help.getHelp("help", 1);
						}
					} else if (args[0].equalsIgnoreCase("remove")) {
						// remove takes a list name and a zero-based message index, as in "remove
						// news 1".
						if (sender.hasPermission("ibroadcastxp.commands.remove")) {
							if (args.length < 2) {
								sendSyntaxError(sender);
								return false;
							}
							// The pointer is the list name; its section is
							// message-lists.<pointer>, and its messages are stored under
							// .messages.
							String pointer = args[1].toString();
							Boolean exists = plugin.getConfig().isConfigurationSection("message-lists." + pointer);
							if (exists) {
								// Indexes are zero-based, matching the numbers printed by "lists
								// <name>"; anything other than exactly three arguments or a
								// negative index gets the syntax reply.
								if (args.length == 3 && Integer.parseInt(args[2].toString()) >= 0) {
									List<String> messages = plugin.fillArray(pointer);
									Integer index = Integer.parseInt(args[2].toString());
									if (index < messages.size()) {
										Integer i = 0;
										List<String> newMessages = new ArrayList<String>();
										// Copies every message except the one at the index: with
										// messages [a, b, c] and index 1, the counter skips b and
										// the new list is [a, c].
										for (String message : messages) {
											if (i.equals(index)) {
												i++;
												continue;
											} else {
												newMessages.add(message);
												i++;
											}
										}
										
										// The filtered copy replaces the whole messages list
										// before the file is saved.
										plugin.getConfig().set("message-lists." + pointer + ".messages", newMessages);
										sender.sendMessage(plugin.applyColors("&6The message has been removed from the message-list &c" + pointer));
										plugin.saveConfig();
										return true;
									} else {
										// An index at or past the list size replies with an error,
										// saves nothing, and still returns true.
										sender.sendMessage(plugin.applyColors("&6The message-list &c" + pointer + "&6 has no index &c" + index + "&f!"));
									}
								} else {
									sendSyntaxError(sender);
								}
							} else {
								sender.sendMessage(plugin.applyColors("&6The message-list &c" + pointer + "&6 does not exist!"));
							}
						} else {
							sendPermissionError(sender);
						}
					} else if (args[0].equalsIgnoreCase("edit")) {
						// edit takes a list name, a zero-based index and the new text, as in "edit
						// news 0 Hello world".
						if (sender.hasPermission("ibroadcastxp.commands.edit")) {
							if (args.length < 2) {
								sendSyntaxError(sender);
								return false;
							}
							String pointer = args[1].toString();
							Boolean exists = plugin.getConfig().isConfigurationSection("message-lists." + pointer);
							if (exists) {
								if (args.length >= 3) {
									if (Integer.parseInt(args[2].toString()) >= 0) {
										List<String> messages = plugin.fillArray(pointer);
										Integer index = Integer.parseInt(args[2].toString());
										// Built only when the loop reaches the matching position,
										// so it stays empty until then.
										String newMessage = new String();
										
										if (index < messages.size()) {
											Integer i = 0;
											List<String> newMessages = new ArrayList<String>();
											for (String message : messages) {
												if (i.equals(index)) {
													// Joins args[3] onward with single spaces: "edit
													// news 0 Hello world" gives "Hello world"; with no
													// text after the index the entry becomes an empty
													// string.
													for (Integer j = 3; j < args.length;j++) {
														newMessage = newMessage.concat(args[j].toString());
														if (j < args.length-1) {
															newMessage = newMessage.concat(" ");
														}
													}
													
													// Only the matching position is replaced and every
													// other message is copied unchanged, so the list
													// keeps its length and order.
													newMessages.add(newMessage);
													i++;
												} else {
													newMessages.add(message);
													i++;
												}
											}
											
											plugin.getConfig().set("message-lists." + pointer + ".messages", newMessages);
											sender.sendMessage(plugin.applyColors("&6The message has been changed to &c" + newMessage + "&6 the message-list &c" + pointer));
											plugin.saveConfig();
											return true;
										} else {
											sender.sendMessage(plugin.applyColors("&6The message-list &c" + pointer + "&6 has no index &c" + index + "&f!"));
										}
									} else {
										sendSyntaxError(sender);
									}
								} else {
									sendSyntaxError(sender);
								}
							} else {
								sender.sendMessage(plugin.applyColors("&6The message-list &c" + pointer + "&6 does not exist!"));
							}
						} else {
							sendPermissionError(sender);
						}
					} else if (args[0].equalsIgnoreCase("add")) {
						// add puts one message at the end of a list, creating no new list.
						if (sender.hasPermission("ibroadcastxp.commands.add")) {
							if (args.length >= 2) {
								String pointer = args[1].toString();
								
								Boolean exists = plugin.getConfig().isConfigurationSection("message-lists." + pointer);
								// If args[1] names an existing list, the message is args[2]
								// onward; with only the list name given, an empty string is added.
								if (exists) {
									List<String> messages = plugin.fillArray(pointer);
									String newMessage = new String();
									for (Integer i = 2; i < args.length ; i++) {
										newMessage = newMessage.concat(args[i].toString());
										if (i < args.length-1) {
											newMessage = newMessage.concat(" ");
										}
									}
									// Appended last, so its index is the old list size.
									messages.add(newMessage);
									plugin.getConfig().set("message-lists." + pointer + ".messages", messages);
									sender.sendMessage(plugin.applyColors("&6The message has been added to message-list &c" + pointer));
									plugin.saveConfig();
									return true;
								} else {
									// With no list of that name, args[1] counts as the first word
									// of the message, which goes to the default list: "add Welcome
									// to the server" stores "Welcome to the server" in
									// message-lists.default.messages.
									pointer = "default";
									List<String> messages = plugin.fillArray(pointer);
									String newMessage = new String();
									for (Integer i = 1; i < args.length ; i++) {
										newMessage = newMessage.concat(args[i].toString());
										if (i < args.length-1) {
											newMessage = newMessage.concat(" ");
										}
									}
									messages.add(newMessage);
									plugin.getConfig().set("message-lists.default.messages", messages);
									sender.sendMessage(plugin.applyColors("&6The message has been added to the &cdefault&6 message-list."));
									plugin.saveConfig();
									return true;
								}
							} else {
								sendSyntaxError(sender);
							}
						} else {
							sendPermissionError(sender);
						}
					} else if (args[0].equalsIgnoreCase("lists")) {
						// No further argument lists all lists, one name lists that list's
						// messages, and more arguments send nothing but still return true.
						if (args.length < 2) {
							// getKeys(false) returns only the list names directly under
							// message-lists; each is printed beside its ibroadcastxp.list.<name>
							// permission node.
							Set<String> lists = plugin.getConfig().getConfigurationSection("message-lists").getKeys(false);
							Iterator<String> iter = lists.iterator();
							sender.sendMessage(plugin.applyColors("&a" + plugin.getDescription().getName() + "&f defined message-lists"));
							sender.sendMessage(plugin.applyColors("-"));
							sender.sendMessage(plugin.applyColors("&aName &f-&a Permission"));
							while (iter.hasNext()) {
								String value = iter.next().toString();
								sender.sendMessage(plugin.applyColors("&6" + value + " &f- &bibroadcastxp.list." + value));
							}
							return true;
						} else if (args.length == 2) {
							Boolean exists = plugin.getConfig().isConfigurationSection("message-lists." + args[1].toString());
							if (exists) {
								sender.sendMessage(plugin.applyColors("&a" + args[1].toString() +"&f defined messages"));
								sender.sendMessage(plugin.applyColors("-"));
								sender.sendMessage(plugin.applyColors("&aIndex &f-&a Text"));
								List<String> messages = plugin.fillArray(args[1].toString()); 
								// The counter starts at 0, so the printed indexes are the ones
								// remove and edit take.
								Integer index = 0;
								for (String s : messages) {
									sender.sendMessage(plugin.applyColors("&6" + index + " &f- &b" + s));
									index = index + 1;
								}
								return true;
							} else {
								sender.sendMessage(plugin.applyColors("&6No list with the name &c" + args[1].toString() + "&6 found!"));
							}
						}
					} else if (args[0].equalsIgnoreCase("reload")) {
						if (sender.hasPermission("ibroadcastxp.commands.reload")) {
							sender.sendMessage(plugin.applyColors("&6Reloading " + plugin.getDescription().getName() + " v" + plugin.getDescription().getVersion()));
							// Settings changed by set and by list set only take effect after this
							// reload, as their replies say.
							plugin.reload();
						} else {
							sendPermissionError(sender);
						}
					} else if (args[0].equalsIgnoreCase("set")) {
						if (sender.hasPermission("ibroadcastxp.commands.set")) {
							// Only the enabled, motd and debug settings are accepted, with the
							// value true or false in any case. "set MOTD TRUE" stores
							// settings.motd = true, because the key is lowercased and
							// Boolean.valueOf ignores case.
							if (args.length == 3 && (args[1].equalsIgnoreCase("enabled") || args[1].equalsIgnoreCase("motd") || args[1].equalsIgnoreCase("debug"))
									&& (args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("false"))) {
								plugin.getConfig().set("settings." + args[1].toLowerCase(), Boolean.valueOf(args[2]));
								plugin.saveConfig();
								sender.sendMessage(plugin.applyColors("&6The setting &c" + args[1].toLowerCase() + "&6 is now " + args[2].toLowerCase() + ", to make it effective reload the plugin!"));
							} else {
								sendSyntaxError(sender);
							}
						} else {
							sendPermissionError(sender);
						}
					} else if (args[0].equalsIgnoreCase("list")) {
						// list manages whole lists: add creates one, remove deletes one, and set
						// changes one property of one list.
						if (sender.hasPermission("ibroadcastxp.commands.list")) {
							if (args.length < 2) {
								sendSyntaxError(sender);
							} else if (args[1].equalsIgnoreCase("add")) {
								if (args.length >= 3) {
									// An existing name is left untouched, so add never overwrites
									// a list's messages.
									Boolean exists = plugin.getConfig().isConfigurationSection("message-lists." + args[2].toString());
									if (exists) {
										sender.sendMessage(plugin.applyColors("&6Already exists!"));
									} else {
										// New lists start disabled with two sample messages
										plugin.getConfig().createSection("message-lists." + args[2].toString());
										// Other defaults are an empty prefix, index 0, not random,
										// and a delay of 120, the same delay key that "list set
										// delay" reports in seconds.
										plugin.getConfig().set("message-lists." + args[2].toString() + ".prefix", "");
										plugin.getConfig().set("message-lists." + args[2].toString() + ".index", 0);
										plugin.getConfig().set("message-lists." + args[2].toString() + ".enabled", false);
										plugin.getConfig().set("message-lists." + args[2].toString() + ".random", false);
										plugin.getConfig().set("message-lists." + args[2].toString() + ".delay", 120);
										List<String> sample = new ArrayList<String>();
										sample.add("Test message 1");
										sample.add("Test message 2");
										plugin.getConfig().set("message-lists." + args[2].toString() + ".messages", sample);
										
										plugin.saveConfig();
										// The reply names the per-list permission node
										// ibroadcastxp.list.<name> that goes with the new list.
										sender.sendMessage(plugin.applyColors("&6Created &c" + args[2].toString() + "&6 with the following permission node &cibroadcastxp.list." + args[2].toString()));
									}
								} else {
									sendSyntaxError(sender);
								}
							} else if (args[1].equalsIgnoreCase("remove")) {
								if (args.length >= 3) {
									if (plugin.getConfig().isConfigurationSection("message-lists." + args[2].toString())) {
										// Setting the path to null removes the whole section,
										// messages and settings included.
										plugin.getConfig().set("message-lists." + args[2].toString(), null);
										sender.sendMessage(plugin.applyColors("&6Removed &c" + args[2].toString() + "&6 with the following permission node &cibroadcastxp.list." + args[2].toString()));
										plugin.saveConfig();
									} else {
										sender.sendMessage(plugin.applyColors("&6No list with the name &c" + args[2].toString() + "&6 found!"));
									}
								} else {
									sendSyntaxError(sender);
								}
							} else if (args[1].equalsIgnoreCase("set")) {
								if (args.length >= 4) {
									String pointer = args[2].toString();
									if (plugin.getConfig().isConfigurationSection("message-lists." + pointer)) {
										// The fourth argument picks the property: prefix, enabled,
										// random or delay; any other word gets the syntax reply.
										if (args[3].equalsIgnoreCase("prefix")) {
											// Only args[4] is stored, so the prefix is a single
											// word. Four arguments, or more than five, clear the
											// prefix to an empty string.
											if (args.length == 5) {
												plugin.getConfig().set("message-lists." + pointer + ".prefix", args[4].toString());
												sender.sendMessage(plugin.applyColors("&6The prefix for message-list &c" + pointer + "&6 is set to &f" + args[4].toString()));
											} else {
												plugin.getConfig().set("message-lists." + pointer + ".prefix", "");
												sender.sendMessage(plugin.applyColors("&6The prefix for message-list &c" + pointer + "&6 is set to empty!"));
											}
											plugin.saveConfig();
										} else if(args[3].equalsIgnoreCase("enabled")) {
											// Only true or false in any case is accepted here; any
											// other value gets the syntax reply and nothing is
											// saved.
											if (args[4].equalsIgnoreCase("true")) {
												plugin.getConfig().set("message-lists." + pointer + ".enabled", true);
												plugin.saveConfig();
												sender.sendMessage(plugin.applyColors("&6The message list &c" + args[2].toString() + "&6 is now enabled, to make it effective reload the plugin!"));
											} else if (args[4].equalsIgnoreCase("false")) {
												plugin.getConfig().set("message-lists." + pointer + ".enabled", false);
												plugin.saveConfig();
												sender.sendMessage(plugin.applyColors("&6The message list &c" + args[2].toString() + "&6 is now disabled, to make it effective reload the plugin!"));
											} else {
												sendSyntaxError(sender);
											}
										} else if(args[3].equalsIgnoreCase("random")) {
											// Same true/false handling as enabled, applied to the
											// list's random flag.
											if (args[4].equalsIgnoreCase("true")) {
												plugin.getConfig().set("message-lists." + pointer + ".random", true);
												plugin.saveConfig();
												sender.sendMessage(plugin.applyColors("&6The random option for message list &c" + args[2].toString() + "&6 is now enabled, to make it effective reload the plugin!"));
											} else if (args[4].equalsIgnoreCase("false")) {
												plugin.getConfig().set("message-lists." + pointer + ".random", false);
												plugin.saveConfig();
												sender.sendMessage(plugin.applyColors("&6The random option for message list &c" + args[2].toString() + "&6 is now disabled, to make it effective reload the plugin!"));
											} else {
												sendSyntaxError(sender);
											}
										} else if(args[3].equalsIgnoreCase("delay")) {
											if (args.length == 5) {
												// The value is parsed as a whole number and stored
												// as is; the reply calls it seconds.
												plugin.getConfig().set("message-lists." + pointer + ".delay", Integer.parseInt(args[4].toString()));
												plugin.saveConfig();
												sender.sendMessage(plugin.applyColors("&6The delay for message list &c" + args[2].toString() + "&6 is set to &c " + args[4].toString() + " seconds&6, to make it effective reload the plugin!"));
											} else {
												sendSyntaxError(sender);
											}
										} else {
											sendSyntaxError(sender);
										}
									} else {
										sender.sendMessage(plugin.applyColors("&6No list with the name &c" + pointer + "&6 found!"));
									}
								} else {
									sendSyntaxError(sender);
								}
							} else {
								sendSyntaxError(sender);
							}
						} else {
							sendPermissionError(sender);
						}
					} else {
						sendSyntaxError(sender);
					}
				} else {
					sendSyntaxError(sender);
				}
				// Reached by every subcommand branch that did not return earlier, whether it saved
				// a change or only replied.
				return true;
			}
		} else {
			sender.sendMessage(plugin.applyColors("&6You dont have the right permissions!"));
		} 
		return false;
	}
	
	/**
	 * Shared reply that points to the help subcommand, sent whenever the arguments do not match a
	 * form.
	 */
	public void sendSyntaxError(CommandSender sender) {
		sender.sendMessage(plugin.applyColors("&6For syntax and information please check &c/ibroadcastxp help"));
	}
	
	/**
	 * Same text as the reply sent when the base ibroadcastxp.commands node is missing.
	 */
	public void sendPermissionError(CommandSender sender) {
		sender.sendMessage(plugin.applyColors("&6You dont have the right permissions!"));
	}

}
