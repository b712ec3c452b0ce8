/*
 * Tests the plugin's list broadcasts, welcome line, list commands with reload, and update check.
 * start loads the plugin from plugin.yml, applies path and value settings, adds a log handler and
 * then enables it. Broadcast timing is driven by ticking the scheduler by hand. Results are read
 * from the received lists of players and the console.
 */
package nl.milezo.ibroadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class iBroadcastTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server = new Server(null);
	private iBroadcast plugin;
	private final List<String> log = new ArrayList<String>();

	/** Loads part 003 in the stand-in from its plugin.yml, changes the config as given, and enables it. */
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

	@Test
	public void startWritesTheConfigAndRegistersTheListNodesAndCommands() throws Exception {
		start();
		assertTrue(new File(folder.getRoot(), "iBroadcastXP/config.yml").exists());
		assertEquals("Enabled iBroadcastXP v2.0 by [milezo].", log.get(0));
		// List nodes are registered with default FALSE, so a player needs each one given
		// explicitly.
		assertEquals(PermissionDefault.FALSE, server.getPluginManager().getPermission("ibroadcastxp.list.news").getDefault());
		server.command(server.getConsole(), "ibc");
		assertEquals(List.of("§6For syntax and information please check §c/ibroadcastxp help"), server.getConsole().received);
	}

	@Test
	public void joiningPlayerGetsTheJoinMessageWhileItIsShown() throws Exception {
		start();
		assertEquals(List.of("§6Welcome §cAlice§6!"), server.join("Alice", "world").received);
		server = new Server(null);
		start("settings.show-join-message", false);
		assertEquals(List.of(), server.join("Bob", "world").received);
	}

	@Test
	public void listsSendInTurnOrAtRandomToPlayersWithTheirNode() throws Exception {
		// Both lists use delay 10, so each sends every 200 ticks; default picks from a, b and c at
		// random.
		start("message-lists.news.enabled", true, "message-lists.news.delay", 10, "message-lists.default.delay", 10,
				"message-lists.default.random", true, "message-lists.default.messages", List.of("a", "b", "c"));
		Player alice = server.join("Alice", "world", "ibroadcastxp.list.news");
		Player bob = server.join("Bob", "world");
		// 200 × 40 = 8000 ticks, which gives 40 sends of each list.
		server.getScheduler().tick(200 * 40);
		assertEquals(List.of("§b[News]§f No news today.", "§b[News]§f Still no news.", "§b[News]§f No news today."), 
				alice.received.stream().filter(m -> m.startsWith("§b")).limit(3).toList());
		// Bob lacks the news node, so after his welcome he gets only the 40 default messages.
		List<String> sent = bob.received.subList(1, 41);
		assertEquals(Set.of("§c[iBroadcast]§f a", "§c[iBroadcast]§f b", "§c[iBroadcast]§f c"), new HashSet<String>(sent));
		// A fixed cycle of three would make these windows, offset by three, equal; they differ, so
		// the picks are not a rotation.
		assertNotEquals(sent.subList(0, 37), sent.subList(3, 40));
	}

	@Test
	public void commandsOfPart002ChangeTheListsAndReloadRestartsThem() throws Exception {
		start();
		int[] otherRuns = new int[1];
		server.getScheduler().scheduleSyncRepeatingTask(plugin, () -> otherRuns[0]++, 1, 1);
		// Alice holds the node for extra before that list exists; the commands below create it,
		// enable it and set its delay.
		Player alice = server.join("Alice", "world", "ibroadcastxp.list.extra");
		server.command(server.getConsole(), "ibc list add extra");
		server.command(server.getConsole(), "ibc list set extra enabled true");
		server.command(server.getConsole(), "ibc list set extra delay 10");
		// The new list starts sending only after this reload.
		server.command(server.getConsole(), "ibc reload");
		server.getScheduler().tick(400);
		assertEquals(List.of("§c[iBroadcast]§f Hello Alice, welcome to the server.", " Test message 1", " Test message 2"), alice.received.subList(1, 4));
		server.command(server.getConsole(), "ibc remove default 0");
		server.command(server.getConsole(), "ibc reload");
		server.getScheduler().tick(200);
		assertEquals(List.of("§c[iBroadcast]§f Type §c/help§f for help.", " Test message 1"), alice.received.subList(4, 6));
		server.command(server.getConsole(), "ibc set enabled false");
		server.command(server.getConsole(), "ibc reload");
		// Once broadcasting is disabled and the plugin reloads, nothing arrives beyond the six
		// messages.
		server.getScheduler().tick(10000);
		assertEquals(6, alice.received.size());
		// 10600 = 400 + 200 + 10000 ticks, so neither reload cancelled this task that the plugin
		// owns.
		assertEquals(10600, otherRuns[0]);
	}

	@Test
	public void checkVersionReturnsTheUpdateSitesAnswer() throws Exception {
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/ibroadcast-xp/index.php", exchange -> {
			exchange.sendResponseHeaders(200, 3);
			exchange.getResponseBody().write("2.1".getBytes());
			exchange.close();
		});
		site.start();
		// With this server set as the HTTP proxy, the plugin's update request reaches it whatever
		// host the plugin names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
		try {
			start();
			assertEquals("2.1", plugin.checkVersion());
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
