/*
 * Stand-in for the MCStats Metrics class that part 003 bundled. Its statistics service is gone,
 * so start() sends nothing.
 */
package nl.milezo.ibroadcast;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

	public Metrics(JavaPlugin plugin) throws IOException {
	}

	public boolean start() {
		return true;
	}
}
