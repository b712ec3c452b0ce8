/*
 * Runs a Bukkit plugin that broadcasts configured message lists to online players on repeating
 * scheduler tasks. onEnable and reload read the config, then start walks each key under
 * message-lists. For each one it fills in old or missing settings via alterConfig, registers a
 * per-list permission and schedules one task per enabled list, collecting task IDs so stop can
 * cancel them. Each task picks the next message in order or at random, applies colour codes and
 * player fields, sends it, and writes the next position back to the config file. stop must run
 * before start again, or earlier tasks keep running alongside the new ones.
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
	 * Scheduler IDs of the running broadcast tasks; start appends to it, stop cancels each one and
	 * empties it.
	 */
	List<Integer> tasks = new ArrayList<Integer>();
	Boolean doDebug;
	
	
	@Override
	public void onEnable(){
		this.getCommand("ibroadcastxp").setExecutor(new CommandHandler(this));
		doDebug = getConfig().getBoolean("settings.debug");
		getLogger().info("Enabled " + getDescription().getName() + " v" + getDescription().getVersion() + " by " + getDescription().getAuthors() + ".");
		saveDefaultConfig();
		Boolean showMotd = getConfig().getBoolean("settings.motd");
		if(getConfig().getBoolean("settings.enabled")){
			getServer().getPluginManager().registerEvents(new LoginListener(this,showMotd), this);
			// Passing true resets each enabled list's saved index to 0, so after an enable
			// broadcasts begin at the first message.
			this.start(true);
		}
	}
	
	@Override
	public void onDisable(){
		getLogger().info("Disabled " + getDescription().getName() + " v" + getDescription().getVersion() + " by " + getDescription().getAuthors() + ".");
		this.stop();
	}
	
	public void reload(){
		reloadConfig();
		doDebug = getConfig().getBoolean("settings.debug");
		// Cancelling first keeps a reload from leaving duplicate tasks; start(false) keeps saved
		// positions that still fit their list.
		stop();
		if(getConfig().getBoolean("settings.enabled")){
			start(false);
		}
	}
	
	public void start(Boolean reset){
		alterConfig();
		// getKeys(false) returns only the direct children of message-lists, that is, the list
		// names.
		final Set<String> lists = getConfig().getConfigurationSection("message-lists").getKeys(false);
		Iterator<String> messageLists = lists.iterator();
		while (messageLists.hasNext()) {
			String pointer = messageLists.next().toString();
			
			if(doDebug){
				getLogger().info("List " + pointer + " is loading...");
			}
			
			// Register permission nodes
			if(!pointer.equalsIgnoreCase("default") && this.getServer().getPluginManager().getPermission("ibroadcastxp.list." + pointer) == null){
				final Permission perm = new Permission("ibroadcastxp.list." + pointer);
				perm.setDefault(PermissionDefault.FALSE);
				perm.setDescription("The permission node for message-list " + pointer);
				getServer().getPluginManager().addPermission(perm);
			}
			
			
			// Get configuration
			int delay = getConfig().getInt("message-lists." + pointer + ".delay");
			
			// Do the message thing
			if(getConfig().getBoolean("message-lists." + pointer + ".enabled")){
				final String prefix = getConfig().getString("message-lists." + pointer + ".prefix");
				final List<String> messages = fillArray(pointer);
				// A saved index past the end, for example 5 after the list shrank to 3 messages,
				// is reset to 0 so messages.get stays in range.
				if(reset || getConfig().getInt("message-lists." + pointer + ".index") >= messages.size()){
					getConfig().set("message-lists." + pointer + ".index", 0);
				}
				// The task first runs after 200 ticks (10 seconds at 20 ticks per second) and then
				// every delay seconds; delay 30 gives a period of 600 ticks. messages and prefix
				// are captured here, so changing them needs a reload, while random, world and
				// default-color are reread on every run.
				int taskID = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
					@Override
					public void run() {
						int lastPointer = getConfig().getInt("message-lists." + pointer + ".index");
						Integer randomPointer = null;
						Boolean doRandom = getConfig().getBoolean("message-lists." + pointer + ".random");
						String world = getConfig().getString("message-lists." + pointer + ".world");
						String defColor = getConfig().getString("message-lists." + pointer + ".default-color");
						
						if(doRandom){
							// If it is random, get A random number (duplicate but no problem)
							randomPointer = getRandomNumberFrom(0,messages.size()-1);
							if(randomPointer==lastPointer){
								randomPointer = getRandomNumberFrom(0,messages.size()-1);
							}
							lastPointer = randomPointer;
						}
						
						
						
						// Finally, output this message to all relevant players
						Player[] players = getServer().getOnlinePlayers();
						for (Player player : players) {
							if(doDebug){
								getLogger().info(player.getPlayerListName() + " permission check: ibroadcastxp.list." + pointer + " => " +  player.hasPermission("ibroadcastxp.list." + pointer));
							}
							// A player gets the message only with the list's node and only when
							// the list's world is all or equals the player's world name, ignoring
							// case.
							if(player.hasPermission("ibroadcastxp.list." + pointer) && (world.equalsIgnoreCase("all")||world.equalsIgnoreCase(player.getWorld().getName()))){
								// Prefix, default colour and merged message are joined before
								// applyColors, so & codes in any of them are converted.
								player.sendMessage(applyColors(prefix + defColor + " " + mergeFields(messages.get(lastPointer), player)));
							}
						}
						
						
						// Calculate new index
						if(doRandom){
							lastPointer = randomPointer;
						} else {
							// In order mode the index wraps: with 3 messages, 2 becomes 3 and then
							// 0.
							lastPointer++;
							if(!(lastPointer < messages.size())){
								lastPointer = 0;
							}
						}
						// Saving the next position to the file lets a reload resume where the list
						// left off.
						getConfig().set("message-lists." + pointer + ".index", lastPointer);
						saveConfig();
					}
				}, 10L * 20L, delay * 20);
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
	
	public String applyColors(String input){
		// Every & becomes the section sign that Minecraft clients read as a formatting marker, so
		// &f turns into the white-text code; a plain & in message text is converted too.
		return input.replace("&", "§");
	}
	
	public String mergeFields(String input, Player player){
		// Only the exact forms {PLAYER} and {player} are replaced, with the display name; {Player}
		// is left as is.
		String output = input.replace("{PLAYER}", player.getDisplayName());
		output = output.replace("{player}", player.getDisplayName());
		return output;
	}

	public List<String> fillArray(String pointer) {
		return getConfig().getStringList("message-lists." + pointer + ".messages");
	}

	public int getRandomNumberFrom(int min, int max) {
		Random random = new Random();
		// Both bounds are inclusive: min 0 and max 4 give nextInt(5) plus 0, so 0 to 4. An empty
		// message list makes max -1 and the bound 0, which nextInt rejects with an
		// IllegalArgumentException.
		int randomNumber = random.nextInt((max+1) - min) + min;
		return randomNumber;
	}
	
	/**
	 * Posts a form request to a fixed endpoint and returns the whole response body decoded as
	 * UTF-8; redirects are not followed, and connection or HTTP errors surface as an IOException.
	 */
	public String checkVersion() throws IOException {
		URL url = new URL("http://plugins.example/ibroadcast-xp/index.php");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		
		String urlParameters = "param1=a&param2=b&param3=c";

		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setInstanceFollowRedirects(false); 
		connection.setRequestMethod("POST"); 
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"); 
		connection.setRequestProperty("charset", "utf-8");
		connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
		connection.setUseCaches (false);

		String response = new String(connection.getInputStream().readAllBytes(), "UTF-8");
		connection.disconnect();
		
		return response;
	}
	
	public void alterConfig(){
		// The old layout kept the join message as a top-level list; it moves to motd.default,
		// show-join-message becomes settings.motd, and both old keys are removed.
		if(getConfig().isList("join-message")){
			getLogger().info("Converting config to new style");
			List<String> joinMsg = getConfig().getStringList("join-message");
			getConfig().createSection("motd");
			getConfig().set("motd.default", joinMsg);
			getConfig().set("join-message", null);
			
			getConfig().set("settings.motd", getConfig().getBoolean("settings.show-join-message"));
			getConfig().set("settings.show-join-message", null);
			saveConfig();
		}
		
		
		final Set<String> mLists = getConfig().getConfigurationSection("message-lists").getKeys(false);
		Iterator<String> messageLists = mLists.iterator();
		while (messageLists.hasNext()) {
			String pointer = messageLists.next().toString();
			// The sentinel default detects a missing world key, and such lists are set to all so
			// the task's world check always has a value.
			if(getConfig().getString("message-lists." + pointer + ".world", "nothing-defined").equals("nothing-defined")){
				getConfig().set("message-lists." + pointer + ".world","all");
			}
			if(getConfig().getString("message-lists." + pointer + ".default-color", "nothing-defined").equals("nothing-defined")){
				getConfig().set("message-lists." + pointer + ".default-color","&f");
			}
			// Saving once per list writes any filled-in defaults back to the file.
			saveConfig();
			
		}
			
	}
}
