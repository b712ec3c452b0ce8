/*
 * Sends each line of the given list to a joining player, with fields merged and colours applied
 * through the plugin, but only while showJoin is true.
 */
package nl.milezo.ibroadcast;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/*
 * Listen for player join
 */

public class LoginListener implements Listener {
	List<String> list = new ArrayList<String>();
	Boolean showJoin;
	private iBroadcast plugin;

	public LoginListener(iBroadcast plugin, List<String> list, Boolean showJoin) {
		this.plugin = plugin;
		// Keeps the caller's list rather than a copy, so later changes to that list show at the
		// next join.
		this.list = list;
		this.showJoin = showJoin;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoinEvent(final PlayerJoinEvent event) {
		if (showJoin) {
			for (String s : list) {
				event.getPlayer().sendMessage(plugin.applyColors(plugin.mergeFields(s, event.getPlayer())));
			}
		}
	}
}
