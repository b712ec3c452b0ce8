/*
 * Tests the plugin's motd groups, per-world and coloured lists, config migration, update check and
 * ibc subcommands. start loads the plugin from plugin.yml, applies path and value settings, adds a
 * log handler, and then enables it, so the settings and the log both cover enabling. console
 * clears the console's received list before it runs a line, so each call shows only that line's
 * replies. Timing is driven by ticking the scheduler by hand. Saved changes are checked after
 * reloadConfig, which reads the file again.
 */
package nl.milezo.ibroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class iBroadcastTest {
	/**
	 * Reply to a bare or unknown ibc line, and to subcommands given the wrong arguments.
	 */
	private static final String SYNTAX = "§6For syntax and information please check §c/ibroadcastxp help";
	/**
	 * Reply when the sender lacks the node that a command needs.
	 */
	private static final String PERMISSION = "§6You dont have the right permissions!";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server = new Server(null);
	private iBroadcast plugin;
	/**
	 * What the plugin logs, in order, filled by the handler that start adds.
	 */
	private final List<String> log = new ArrayList<String>();

	/** Loads part 002 in the stand-in from its plugin.yml, changes the config as given, and enables it. */
	private void start(Object... settings) throws Exception {
		plugin = (iBroadcast) server.load(getClass().getClassLoader(), folder.getRoot());
		for (int i = 0; i < settings.length; i += 2) {
			plugin.getConfig().set((String) settings[i], settings[i + 1]);
		}
		// Added before enable so that log.get(0) is the enable message.
		plugin.getLogger().addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		server.enable();
	}

	/** What the console is sent for the command line. */
	private List<String> console(String line) {
		// The returned list is the console's own list, so the next call clears it as well.
		server.getConsole().received.clear();
		server.command(server.getConsole(), line);
		return server.getConsole().received;
	}

	private Path configFile() {
		return new File(folder.getRoot(), "iBroadcastXP/config.yml").toPath();
	}

	@Test
	public void startRegistersTheListNodesAndTheCommandHandler() throws Exception {
		start();
		assertTrue(Files.exists(configFile()));
		assertEquals("Enabled iBroadcastXP v3.0 by [milezo].", log.get(0));
		// Each list gets a node with default FALSE, so a player needs that node given explicitly.
		assertEquals(PermissionDefault.FALSE, server.getPluginManager().getPermission("ibroadcastxp.list.news").getDefault());
		assertEquals(List.of(SYNTAX), console("ibc"));
	}

	@Test
	public void startMigratesAnOldConfig() throws Exception {
		// The old config is written before start, so the plugin finds it and migrates it instead
		// of writing the defaults.
		configFile().toFile().getParentFile().mkdirs();
		Files.writeString(configFile(), "settings:\n  enabled: true\n  show-join-message: true\njoin-message:\n- Hi {player}\n"
				+ "message-lists:\n  default:\n    enabled: false\n    delay: 60\n    messages: []\n");
		start();
		// reloadConfig reads the file again, so the checks below see what start saved.
		plugin.reloadConfig();
		ConfigurationSection config = plugin.getConfig();
		// Migration moves join-message into motd.default and show-join-message into settings.motd,
		// and gives each list world all and default-color &f.
		assertEquals(List.of("Hi {player}"), config.getStringList("motd.default"));
		assertTrue(config.getBoolean("settings.motd"));
		assertNull(config.get("join-message"));
		assertNull(config.get("settings.show-join-message"));
		assertEquals("all", config.getString("message-lists.default.world"));
		assertEquals("&f", config.getString("message-lists.default.default-color"));
	}

	@Test
	public void joiningPlayerGetsTheMotdGroupsItHasNodesFor() throws Exception {
		start("motd.vip", List.of("&aHello VIP {PLAYER}"));
		// Alice holds ibroadcastxp.motd.vip, so after the default welcome she gets the vip line,
		// with {PLAYER} replaced by her name and &a turned into §a.
		assertEquals(List.of("§6Welcome §cAlice§6!", "§aHello VIP Alice"), server.join("Alice", "world", "ibroadcastxp.motd.vip").received);
		assertEquals(List.of("§6Welcome §cBob§6!"), server.join("Bob", "world").received);
		server = new Server(null);
		// With settings.motd false, a joining player gets no welcome at all.
		start("settings.motd", false);
		assertEquals(List.of(), server.join("Carol", "world").received);
	}

	@Test
	public void listsSendInTurnToTheirWorldWithTheirColourAndSaveTheIndex() throws Exception {
		start("settings.debug", true, "message-lists.default.enabled", false, "message-lists.news.enabled", true,
				"message-lists.news.delay", 10, "message-lists.news.world", "nether", "message-lists.news.default-color", "&7");
		// Both players hold the news node, but only Alice is in nether, the list's world.
		Player alice = server.join("Alice", "nether", "ibroadcastxp.list.news");
		Player bob = server.join("Bob", "world", "ibroadcastxp.list.news");
		// 600 ticks at delay 10 give sends at 200, 400 and 600, which are news 0, 1 and 0 again,
		// each in &7 shown as §7.
		server.getScheduler().tick(600);
		assertEquals(List.of("§b[News]§7 No news today.", "§b[News]§7 Still no news.", "§b[News]§7 No news today."), alice.received.subList(1, 4));
		assertEquals(1, bob.received.size());
		// After those three sends the saved file holds index: 1, so the list's position persists
		// on disk.
		assertTrue(Files.readString(configFile()).contains("index: 1"));
		// Logged only because settings.debug is true.
		assertTrue(log.contains("Task started with ID 1"));
		assertTrue(log.contains("Alice permission check: ibroadcastxp.list.news => true"));
	}

	@Test
	public void randomListPicksItsMessagesAtRandom() throws Exception {
		start("message-lists.default.random", true, "message-lists.default.delay", 1, "message-lists.default.messages", List.of("a", "b", "c"));
		Player alice = server.join("Alice", "world");
		// 200 + 20 × 39 = 980 ticks; the test reads the 40 messages that follow the welcome, sent
		// 20 ticks apart at delay 1.
		server.getScheduler().tick(200 + 20 * 39);
		List<String> sent = alice.received.subList(1, 41);
		assertEquals(Set.of("§c[iBroadcast]§f a", "§c[iBroadcast]§f b", "§c[iBroadcast]§f c"), new HashSet<String>(sent));
		// A fixed cycle of a, b and c would make these two windows, offset by three, equal; they
		// differ, so the order is not a rotation.
		assertNotEquals(sent.subList(0, 37), sent.subList(3, 40));
	}

	@Test
	public void helpHasPagesOneToFour() throws Exception {
		start();
		// Bare help shows page 1, whose index 0 is its header.
		assertEquals("§6/ibc lists", console("ibc help").get(1));
		assertTrue(console("ibc help 3").contains("§6/ibc list set §c<list_name>§6 enabled §ctrue§f/§cfalse"));
		assertTrue(console("ibc help 4").contains("§6/ibc set §cdebug§6 §4true/false"));
		assertEquals("§6Requested page does not exist!", console("ibc help 5").get(1));
	}

	@Test
	public void listsShowsTheListsOrTheMessagesOfOne() throws Exception {
		start();
		assertEquals(List.of("§aiBroadcastXP§f defined message-lists", "-", "§aName §f-§a Permission", "§6default §f- §bibroadcastxp.list.default",
				"§6news §f- §bibroadcastxp.list.news"), console("ibc lists"));
		assertEquals(List.of("§anews§f defined messages", "-", "§aIndex §f-§a Text", "§60 §f- §bNo news today.", "§61 §f- §bStill no news."),
				console("ibc lists news"));
		assertEquals(List.of("§6No list with the name §cnope§6 found!"), console("ibc lists nope"));
	}

	@Test
	public void addPutsTheMessageOnTheNamedListOrOnDefault() throws Exception {
		start();
		console("ibc add news Big news");
		// Hello is not a list name, so the whole text goes to default, after its two existing
		// messages.
		console("ibc add Hello all");
		plugin.reloadConfig();
		assertEquals(List.of("No news today.", "Still no news.", "Big news"), plugin.fillArray("news"));
		assertEquals("Hello all", plugin.fillArray("default").get(2));
		assertEquals(List.of(SYNTAX), console("ibc add"));
	}

	@Test
	public void editAndRemoveChangeTheMessageAtAnIndex() throws Exception {
		start();
		// Edit runs before remove: index 1 becomes Fresh news, and removing index 0 then shifts it
		// to index 0.
		console("ibc edit news 1 Fresh news");
		console("ibc remove news 0");
		plugin.reloadConfig();
		assertEquals(List.of("Fresh news"), plugin.fillArray("news"));
		assertEquals(List.of("§6The message-list §cnews§6 has no index §c5§f!"), console("ibc edit news 5 x"));
		assertEquals(List.of("§6The message-list §cnope§6 does not exist!"), console("ibc remove nope 0"));
	}

	@Test
	public void listSubCommandsCreateSetAndRemoveLists() throws Exception {
		start();
		console("ibc list add extra");
		console("ibc list set extra prefix [X]");
		console("ibc list set extra enabled true");
		console("ibc list set extra random true");
		console("ibc list set extra delay 15");
		plugin.reloadConfig();
		ConfigurationSection extra = plugin.getConfig().getConfigurationSection("message-lists.extra");
		assertEquals("[X]", extra.getString("prefix"));
		assertTrue(extra.getBoolean("enabled") && extra.getBoolean("random"));
		assertEquals(15, extra.getInt("delay"));
		// list set accepts prefix, enabled, random and delay; another property such as colour gets
		// SYNTAX.
		assertEquals(List.of(SYNTAX), console("ibc list set extra colour red"));
		console("ibc list remove extra");
		// getConfig is not reloaded here, so the removal already shows in the config held in
		// memory.
		assertFalse(plugin.getConfig().isConfigurationSection("message-lists.extra"));
	}

	@Test
	public void setChangesTheSettingsOfHelpPageFour() throws Exception {
		start();
		assertEquals(List.of("§6The setting §cdebug§6 is now true, to make it effective reload the plugin!"), console("ibc set debug true"));
		console("ibc set motd false");
		console("ibc set enabled false");
		plugin.reloadConfig();
		assertTrue(plugin.getConfig().getBoolean("settings.debug"));
		assertFalse(plugin.getConfig().getBoolean("settings.motd") || plugin.getConfig().getBoolean("settings.enabled"));
		assertEquals(List.of(SYNTAX), console("ibc set colour true"));
		// Alice holds ibroadcastxp.commands, yet set is refused, so set needs a further node.
		Player alice = server.join("Alice", "world", "ibroadcastxp.commands");
		server.command(alice, "ibc set debug false");
		assertEquals(PERMISSION, alice.received.get(1));
	}

	@Test
	public void reloadReadsTheConfigAgainAndKeepsTheIndexesAndOtherTasks() throws Exception {
		start();
		int[] otherRuns = new int[1];
		// A task owned by the plugin itself, used to show that reload leaves it running while the
		// broadcasts change.
		server.getScheduler().scheduleSyncRepeatingTask(plugin, () -> otherRuns[0]++, 1, 1);
		Player alice = server.join("Alice", "world", "ibroadcastxp.list.news");
		server.getScheduler().tick(200);
		// The file edit turns news on, but only the reload below applies it.
		Files.writeString(configFile(), Files.readString(configFile()).replace("enabled: false", "enabled: true"));
		console("ibc reload");
		server.getScheduler().tick(200);
		// Default goes on with its second message instead of starting over, so reload keeps the
		// list index; news starts at its first message.
		assertEquals(List.of("§c[iBroadcast]§f Hello Alice, welcome to the server.", "§c[iBroadcast]§f Type §c/help§f for help.", "§b[News]§f No news today."),
				alice.received.subList(1, 4));
		console("ibc remove news 0");
		console("ibc reload");
		server.getScheduler().tick(200);
		// Default has wrapped back to its first message; news, with index 0 removed, sends its one
		// remaining message.
		assertEquals(List.of("§c[iBroadcast]§f Hello Alice, welcome to the server.", "§b[News]§f Still no news."), alice.received.subList(4, 6));
		console("ibc set enabled false");
		console("ibc reload");
		server.getScheduler().tick(10000);
		// Once enabled is false and the plugin reloads, nothing arrives beyond the six messages.
		assertEquals(6, alice.received.size());
		// 10600 = 200 × 3 + 10000, which is every tick the test ran.
		assertEquals(10600, otherRuns[0]);
	}

	@Test
	public void commandsNeedTheirNodes() throws Exception {
		start();
		Player alice = server.join("Alice", "world");
		Player bob = server.join("Bob", "world", "ibroadcastxp.commands");
		server.command(alice, "ibc lists");
		// Bob's ibroadcastxp.commands is not enough for reload, but an unknown subcommand still
		// gets SYNTAX.
		server.command(bob, "ibc reload");
		server.command(bob, "ibc bogus");
		assertEquals(List.of("§6Welcome §cAlice§6!", PERMISSION), alice.received);
		assertEquals(List.of("§6Welcome §cBob§6!", PERMISSION, SYNTAX), bob.received);
	}

	@Test
	public void checkVersionReturnsTheUpdateSitesAnswer() throws Exception {
		// Port 0 lets the system pick a free port.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/ibroadcast-xp/index.php", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("3.1".getBytes());
			exchange.close();
		});
		site.start();
		// With this server set as the HTTP proxy, the plugin's update request reaches it whatever
		// host the plugin names, so only the path has to match the context.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		try {
			start();
			assertEquals("3.1", plugin.checkVersion());
		} finally {
			site.stop(0);
		}
	}

	@Test
	public void disablingEndsTheBroadcasts() throws Exception {
		start();
		Player alice = server.join("Alice", "world");
		server.getScheduler().tick(200);
		// The welcome plus the first default message at tick 200.
		assertEquals(2, alice.received.size());
		server.disable();
		server.getScheduler().tick(10000);
		assertEquals(2, alice.received.size());
	}
}
