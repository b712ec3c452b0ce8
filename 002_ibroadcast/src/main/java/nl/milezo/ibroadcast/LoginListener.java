/*
 * Sends message-of-the-day lines to a player as they join, but only when the listener was built
 * with showJoin true. For each key under the motd config section, a player holding
 * ibroadcastxp.motd.<key> gets every string in that list. Each line passes through
 * plugin.mergeFields for that player and then applyColors.
 */
package nl.milezo.ibroadcast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/*
 * Listen for player join
 */

public class LoginListener implements Listener {
	List<String> list = new ArrayList<String>();
	/**
	 * Set once by the constructor; nothing here changes it afterwards.
	 */
	Boolean showJoin;
	private iBroadcast plugin;
	
	public LoginListener(iBroadcast plugin, Boolean show) {
		showJoin = show;
		this.plugin = plugin;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoinEvent(final PlayerJoinEvent event) {
		if (showJoin) {
			Set<String> motds = plugin.getConfig().getConfigurationSection("motd").getKeys(false);
			Iterator<String> motdList = motds.iterator();
			while (motdList.hasNext()) {
				String pointer = motdList.next().toString();
				if (event.getPlayer().hasPermission("ibroadcastxp.motd." + pointer)) {
					List<String> motdMsgs = plugin.getConfig().getStringList("motd." + pointer);
					for (String s : motdMsgs) {
						event.getPlayer().sendMessage(plugin.applyColors(plugin.mergeFields(s, event.getPlayer())));
					}
				}
			}
		}
	}
}
