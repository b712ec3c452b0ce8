/*
 * Bukkit plugin main class that broadcasts configured message lists to players on a timer. On
 * enable it registers the command executor and, when settings.enabled is true, a join listener and
 * one repeating sync task per enabled entry under message-lists. Each task sends that list's
 * prefix and current message, with placeholders and colour codes applied, to online players
 * holding the list's permission, then advances a per-list index stored in the config and saves it.
 * Task IDs are collected so stop can cancel them, and reload re-reads the config, stops, then
 * restarts while keeping in-range indexes.
 */
package nl.milezo.ibroadcast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

public final class iBroadcast extends JavaPlugin {

	/**
	 * Scheduler IDs of running broadcast tasks; stop cancels them and then clears the list so
	 * later calls never cancel stale IDs.
	 */
	List<Integer> tasks = new ArrayList<Integer>();
	Boolean doDebug;

	public void onEnable() {
		getCommand("ibroadcastxp").setExecutor(new CommandHandler(this));

		doDebug = getConfig().getBoolean("settings.debug");

		getLogger().info("Enabled " + getDescription().getName() + " v" + getDescription().getVersion() + " by " + getDescription().getAuthors() + ".");
		saveDefaultConfig();

		Boolean showJoinMessage = getConfig().getBoolean("settings.show-join-message");

		if(getConfig().getBoolean("settings.enabled")){
			getServer().getPluginManager().registerEvents(new LoginListener(this,getConfig().getStringList("join-message"),showJoinMessage),this);
			start(true); // Start all message tasks with reset list indexes
		}

		// An IOException from metrics is swallowed so enabling still completes.
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch(IOException e) { }
	}

	public void onDisable() {
		getLogger().info("Disabled " + getDescription().getName() + " v" + getDescription().getVersion() + " by " + getDescription().getAuthors() + ".");
		stop();
	}

	public void reload(){
		reloadConfig();
		doDebug = getConfig().getBoolean("settings.debug");

		stop();
		if(getConfig().getBoolean("settings.enabled")){
			start(false); // Start but keep the current list indexes that are still inside their list
		}
	}

	/**
	 * With reset true every list index goes back to 0; with false only an index at or past the
	 * list size is zeroed, e.g. index 5 with 3 messages becomes 0 while index 1 is kept.
	 */
	public void start(Boolean reset){
		// loop trough all message-lists
		Set<String> lists = getConfig().getConfigurationSection("message-lists").getKeys(false);
		Iterator<String> messageLists = lists.iterator();
			while(messageLists.hasNext()){
				final String pointer = messageLists.next().toString();
				if(doDebug){
					getLogger().info("List " + pointer + " is loading...");
				}

				// Only non-default lists get a permission node here, created with default FALSE so
				// players receive the list only when granted ibroadcastxp.list.<name>.
				if(!pointer.equalsIgnoreCase("default")){
					if(getServer().getPluginManager().getPermission("ibroadcastxp.list." + pointer)==null){
						// create permission
						Permission perm = new Permission("ibroadcastxp.list." + pointer);
						perm.setDefault(PermissionDefault.FALSE);
						perm.setDescription("The permission node for message-list " + pointer);
						getServer().getPluginManager().addPermission(perm);
					}
				}
				// Delay is in seconds and becomes ticks below at 20 per second, so delay 30
				// repeats every 600 ticks, after a first wait of 200 ticks.
				final int delay = getConfig().getInt("message-lists." + pointer + ".delay");

				if(getConfig().getBoolean("message-lists." + pointer + ".enabled")){
					final String prefix = getConfig().getString("message-lists." + pointer + ".prefix");
					final List<String> messages = fillArray(pointer);

					if(reset || getConfig().getInt("message-lists." + pointer + ".index") >= messages.size()){
						// reset listindex
						getConfig().set("message-lists." + pointer + ".index", 0);
					}

					/*
					 *	Start message producing task
					 */
					int taskID = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

						@Override
						public void run(){
							// The index is read from the config on each run rather than kept in
							// memory, so it survives restarts through saveConfig.
							int lastPointer = getConfig().getInt("message-lists." + pointer + ".index");
							Integer randomPointer = null;

							Boolean doRandom = getConfig().getBoolean("message-lists." + pointer + ".random");
							if(doRandom){
								// One redraw is made when the pick equals the last index, so
								// back-to-back repeats are less likely but still possible.
								randomPointer = getRandomNumberFrom(0,messages.size() - 1);
								if(randomPointer == lastPointer){
									randomPointer = getRandomNumberFrom(0, messages.size()-1);
								}
								lastPointer = randomPointer;
							}

							// loop trough all players and the current list
							for(Player player : getServer().getOnlinePlayers()){
								// Check if player has permission node
								if(doDebug){
									getLogger().info(player.getPlayerListName() + " permission check: " + "ibroadcastxp.list." + pointer + " => " + player.hasPermission("ibroadcastxp.list." + pointer));
								}

								if(player.hasPermission("ibroadcastxp.list." + pointer)){
									// Send message to player
									player.sendMessage(applyColors(prefix + " " + mergeFields(messages.get(lastPointer), player)));
								}
							}

							// set last index equal to this index, that way we know where to continue from
							if(doRandom){
								lastPointer = randomPointer;
							} else {
								// count up the lastPointer
								lastPointer += 1;
								// reset the pointer so it starts at 0 again
								if(lastPointer >= messages.size()){
									lastPointer = 0;
								}
							}


							getConfig().set("message-lists." + pointer + ".index", lastPointer);
							saveConfig();
						}
					},200L, delay*20);


					if(doDebug){
						getLogger().info("Task started with ID " + taskID);
					}
					tasks.add(taskID);
				}
			}
	}

	public void stop(){
		for(Integer taskID : tasks){
			getServer().getScheduler().cancelTask(taskID);
		}
		tasks.clear();
	}

	/**
	 * Each & becomes the § colour marker, so "&aHi" turns into "§aHi".
	 */
	public String applyColors(String input){
		return input.replace("&", "§");
	}

	public String mergeFields(String input, Player player){
		// Both upper and lower case placeholders are replaced with the player's display name.
		String output = input.replace("{PLAYER}", player.getDisplayName());
		output = output.replace("{player}", player.getDisplayName());
		return output;
	}

	public List<String> fillArray(String pointer){
		return getConfig().getStringList("message-lists." + pointer +".messages");
	}

	/**
	 * Both bounds are inclusive: min 0, max 4 calls nextInt(5), giving 0 to 4.
	 */
	public int getRandomNumberFrom(int min, int max){
		Random random = new Random();
		int randomNumber = random.nextInt((max+1) - min) + min;

		return randomNumber;
	}

	/**
	 * POSTs to the fixed URL without following redirects and returns the whole response body
	 * decoded as UTF-8; an IOException from the connection reaches the caller.
	 */
	public String checkVersion() throws IOException {
		URL url = new URL("http://plugins.example/ibroadcast-xp/index.php");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		String urlParameters = "param1=a&param2=b&param3=c";

		// Send the request
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("charset", "utf-8");
		connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
		connection.setUseCaches(false);

		// Get the response
		String response = new String(connection.getInputStream().readAllBytes(), "UTF-8");
		connection.disconnect();

		return response;
	}
}
