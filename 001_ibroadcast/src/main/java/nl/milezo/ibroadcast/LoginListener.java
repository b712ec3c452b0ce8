/*
 * Sends each configured join-message line to a joining player, but only when the flag given at
 * construction is true. It fills {player} with their display name, then turns every & into the §
 * color prefix.
 */
package nl.milezo.ibroadcast;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LoginListener implements Listener{
	
	List<String> list = new ArrayList<String>();
	Boolean showJoin;

	public LoginListener(List<String> list, Boolean showJoin) {
		this.list = list;
		this.showJoin = showJoin;
	}
	

	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerJoinEvent(PlayerJoinEvent evt){
		if(this.showJoin){
			for(String s : this.list){
				// Merging runs before coloring, so an & inside a display name also becomes §.
				evt.getPlayer().sendMessage(applyColors(mergeFields(s, evt.getPlayer())));
			}
		}
	}
	public String applyColors(String input){
        return input.replace("&", "§"); 
	}
	public String mergeFields(String input, Player player){
        return input.replace("{player}", player.getDisplayName());
	}
}
