/*
 * Runs the plugin. On enable it writes the default config and registers the join listener when
 * settings.enabled is true. It also starts one repeating sync task for each enabled entry under
 * message-lists; each task cycles through its list's messages and sends them to online players who
 * hold that list's permission. Task IDs are collected in tasks so onDisable can cancel them. The
 * ibroadcastxp command lists each defined list with its permission node.
 */
package nl.milezo.ibroadcast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class iBroadcast extends JavaPlugin {
	List<Integer> tasks = new ArrayList<Integer>();	
	
	//Execute this code on enable
    public void onEnable() {
        //Setup configuration
        this.saveDefaultConfig();
        
        //Show join message
        Boolean showJoin = this.getConfig().getBoolean("settings.show-join-message");
        // Only the join listener depends on this flag; the message-list loop below runs either
        // way.
        if(this.getConfig().getBoolean("settings.enabled")){
	        //Initiate event manager
	        getServer().getPluginManager().registerEvents(new LoginListener(this.getConfig().getStringList("join-message"), showJoin), this);
        }
	        //Initiate scheduler
	        Set<String> lists = this.getConfig().getConfigurationSection("message-lists").getKeys(false);
    	    Iterator<String> messageLists = lists.iterator();
    	    while(messageLists.hasNext()){
    	    	// This is final so the anonymous Runnable can capture the list key, which it uses
    	    	// to build config paths and the permission node.
    	    	final String pointer = messageLists.next().toString();
	        	// The delay is in seconds and is multiplied by 20 below because the scheduler
	        	// counts ticks, so 60 becomes 1200 ticks.
	        	int delay  = this.getConfig().getInt("message-lists."+pointer+".delay");
	        	
	        	//Execute the actual messages
	        	if(this.getConfig().getBoolean("message-lists."+pointer+".enabled")){
		        	final String prefix = this.getConfig().getString("message-lists."+pointer+".prefix");
		        	final List<String> messages = this.fillArray(pointer);
		        	// Resets the stored position so each list starts from its first message on
		        	// every enable; the task reads and writes this config key instead of a local
		        	// counter.
		        	this.getConfig().set("message-lists."+pointer+".index",0);
                    // The first run comes after 200 ticks (about ten seconds at 20 ticks per
                    // second), then every delay*20 ticks on the main server thread.
                    int taskID = this.getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
                        public void run()
                        {
                            int lastPointer = getConfig().getInt("message-lists."+pointer+".index");
                            for(Player player : getServer().getOnlinePlayers()){
                                    if(player.hasPermission("ibroadcastxp.list."+pointer)){
                                            // The prefix and message are joined with a space and
                                            // {player} is filled in before & codes are converted,
                                            // so an & in a display name is converted too.
                                            player.sendMessage(applyColors(prefix +" "+mergeFields(messages.get(lastPointer), player)));
                                    }
                            }
                            lastPointer ++;
                            // Wraps the position: with three messages, index 2 advances to 3,
                            // which resets to 0.
                            if(lastPointer >= messages.size()){
                                    lastPointer = 0;
                            }
                            getConfig().set("message-lists."+pointer+".index",lastPointer);
                    }
                    }, 200, delay*20);
                    tasks.add(taskID);
	        	}
	    	}
        
    }

    //Execute this code on disable
    public void onDisable() {
        for(Integer taskID : tasks){
            this.getServer().getScheduler().cancelTask(taskID);
        }
    }
    
    //Fetch command from user
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            // Without ibroadcastxp.commands, the sender gets a refusal and false is returned,
            // which Bukkit answers with the command's usage text.
            if(sender.hasPermission("ibroadcastxp.commands")){
            if (cmd.getName().equalsIgnoreCase("ibroadcastxp")) {
                    
                    if(args.length > 0){
                                //List the defined lists and their associated permissions
                            if(args[0].equalsIgnoreCase("lists")){
                                Set<String> lists = this.getConfig().getConfigurationSection("message-lists").getKeys(false);
                        	    Iterator<String> iter = lists.iterator();
                        	    sender.sendMessage(applyColors("&ciBroadcast XP&f defined lists"));
                                    sender.sendMessage(applyColors("-"));
                                    sender.sendMessage(applyColors("&cName &f-&c Permission"));
                        	    while(iter.hasNext()){
                        	        String value = iter.next().toString();
                        	        // List names are sent without applyColors, so an & in a list
                        	        // key shows as typed.
                        	        sender.sendMessage(value +" - ibroadcastxp.list."+value);
                        	    }
                    
                            }else{
                                    sender.sendMessage(applyColors("For syntax and information please check &c/help &5ibroadcastxp"));
                            }

                    }else{
                            sender.sendMessage(applyColors("For syntax and information please check &c/help &5ibroadcastxp"));
                    }
                    return true;
            } 
            //Let users know they're not able to use this command
            } else {
                    sender.sendMessage("Sorry you don't have the right permissions to use this command!");
            }
            return false;
    }
    
    //Color apply script
    public String applyColors(String input){
            return input.replace("&", "§"); 
    }
    
    //Replace the {player} placeholder with the player's display name
    public String mergeFields(String input, Player player){
            return input.replace("{player}", player.getDisplayName());
    }
    
    public List<String> fillArray(String pointer){
    	return this.getConfig().getStringList("message-lists."+pointer+".messages");
    }
    
    /**
     * Returns a value from min to max inclusive: for min 2 and max 5, nextInt(4)+2 gives 2 to 5.
     * If max is below min, the bound is not positive and nextInt throws.
     */
    public int getRandomNumberFrom(int min, int max) {
        Random random = new Random();
        int randomNumber = random.nextInt(max + 1 - min) + min;
        return randomNumber;
    }
}
