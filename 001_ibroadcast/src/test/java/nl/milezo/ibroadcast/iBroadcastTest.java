/*
 * Tests that load the plugin from its plugin.yml into a Server, change its config and enable it,
 * then check what players and the console receive. Each scenario goes through start, which must
 * set the settings before enable so that enabling reads them. Broadcast timing is driven by
 * ticking the scheduler by hand, so timing is checked in ticks and not real time. Replies are read
 * from each sender's received list, where a joined player's index 0 is the welcome line when one
 * is shown.
 */
package nl.milezo.ibroadcast;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class iBroadcastTest {
	private static final String HINT = "For syntax and information please check §c/help §5ibroadcastxp";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Built with a null stream, so messages are only recorded in received lists and not printed.
	 */
	private Server server = new Server(null);

	/** Loads part 001 in the stand-in from its plugin.yml, changes the config as given, and enables it. */
	private void start(Object... settings) throws Exception {
		iBroadcast plugin = (iBroadcast) server.load(getClass().getClassLoader(), folder.getRoot());
		// settings holds path and value pairs: even indexes are config paths and odd indexes are
		// their values.
		for (int i = 0; i < settings.length; i += 2) {
			plugin.getConfig().set((String) settings[i], settings[i + 1]);
		}
		// Enabling comes last so the plugin reads the changed settings rather than the defaults.
		server.enable();
	}

	@Test
	public void firstStartWritesTheDefaultConfig() throws Exception {
		start();
		byte[] written = Files.readAllBytes(new File(folder.getRoot(), "iBroadcastXP/config.yml").toPath());
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8), new String(written, StandardCharsets.UTF_8));
	}

	@Test
	public void joiningPlayerGetsTheJoinMessageWhileItIsShown() throws Exception {
		start();
		assertEquals(List.of("§6Welcome §cAlice§6!"), server.join("Alice", "world").received);
		// A new Server and plugin, so the join below sees only the second start's settings.
		server = new Server(null);
		start("settings.show-join-message", false);
		assertEquals(List.of(), server.join("Bob", "world").received);
	}

	@Test
	public void enabledListsSendTheirMessagesInTurnToPlayersWithTheirNode() throws Exception {
		start("message-lists.default.enabled", false, "message-lists.news.enabled", true, "message-lists.news.delay", 10);
		Player alice = server.join("Alice", "world", "ibroadcastxp.list.news");
		Player bob = server.join("Bob", "world");
		// After 199 ticks Alice has only her welcome, so the first news message comes no earlier
		// than tick 200.
		server.getScheduler().tick(199);
		assertEquals(1, alice.received.size());
		// Up to tick 800, a delay of 10 gives sends at 200, 400, 600 and 800: four sends,
		// alternating between the two news messages and wrapping.
		server.getScheduler().tick(601);
		assertEquals(List.of("§b[News]§f No news today.", "§b[News]§f Still no news.", "§b[News]§f No news today.", "§b[News]§f Still no news."),
				alice.received.subList(1, 5));
		// Bob lacks ibroadcastxp.list.news, so he gets only his welcome.
		assertEquals(List.of("§6Welcome §cBob§6!"), bob.received);
	}

	@Test
	public void listsCommandShowsEachListWithItsNode() throws Exception {
		start();
		server.command(server.getConsole(), "ibc lists");
		// Server.command strips the leading slash, so this runs as a bare ibroadcastxp, which gets
		// HINT like the unknown subcommand below.
		server.command(server.getConsole(), "/ibroadcastxp");
		server.command(server.getConsole(), "ibroadcastxp other");
		assertEquals(List.of("§ciBroadcast XP§f defined lists", "-", "§cName §f-§c Permission", "default - ibroadcastxp.list.default",
				"news - ibroadcastxp.list.news", HINT, HINT), server.getConsole().received);
		Player alice = server.join("Alice", "world");
		server.command(alice, "ibc lists");
		assertEquals("Sorry you don't have the right permissions to use this command!", alice.received.get(1));
	}

	@Test
	public void disablingEndsTheBroadcastsButNotOtherTasks() throws Exception {
		start();
		int[] otherRuns = new int[1];
		server.getScheduler().scheduleSyncRepeatingTask(null, () -> otherRuns[0]++, 1, 1);
		Player alice = server.join("Alice", "world");
		server.getScheduler().tick(200);
		assertEquals("§c[iBroadcast]§f Hello Alice, welcome to the server.", alice.received.get(1));
		server.disable();
		server.getScheduler().tick(10000);
		assertEquals(2, alice.received.size());
		// 10200 = 200 + 10000 ticks, so the task ran on every tick, both before and after disable.
		assertEquals(10200, otherRuns[0]);
	}
}
