/*
 * Stand-in for the server's console, and the start of the stand-in server:
 *   java -jar bukkit-standin.jar <plug-in jar>
 * loads and enables the plug-in with its data in ./plugins/<name>/, runs 20 ticks a second and reads lines:
 *   join <player> <world> [node ...]   a player joins
 *   as <player> <command line>         a player runs a command
 *   stop (or the end of input)         disables the plug-in and ends
 *   anything else                      a command run by the console
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Console extends CommandSender {

	Console(PrintStream out) {
		super(out, "");
	}

	/** The console has every node. */
	public boolean hasPermission(String node) {
		return true;
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
		Server server = new Server(System.out);
		ClassLoader loader = new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Console.class.getClassLoader());
		server.load(loader, new File("plugins"));
		server.enable();

		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();

		long nextTick = System.nanoTime();
		while (true) {
			String line = lines.poll(Math.max(0, nextTick - System.nanoTime()), TimeUnit.NANOSECONDS);
			if (line == null) {
				server.getScheduler().tick(1);
				nextTick += 50_000_000L;
				continue;
			}
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("stop")) {
				break;
			} else if (words[0].equals("join") && words.length >= 3) {
				server.join(words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
			} else if (words[0].equals("as") && words.length >= 3) {
				Player player = server.getPlayer(words[1]);
				if (player == null) {
					System.out.println("No player " + words[1] + " has joined");
				} else {
					server.command(player, line.trim().split("\\s+", 3)[2]);
				}
			} else if (!words[0].isEmpty()) {
				server.command(server.getConsole(), line);
			}
		}
		server.disable();
	}
}
