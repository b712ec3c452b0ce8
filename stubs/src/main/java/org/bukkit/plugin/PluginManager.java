/* Stand-in for Bukkit's PluginManager: listeners, events and registered permissions. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();
	private final Map<String, Permission> permissions = new HashMap<String, Permission>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/** Hands the event to every registered method marked @EventHandler that takes it. */
	public void callEvent(Object event) {
		// Runs handlers in registration order and ignores priority.
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						// Handler exceptions propagate here, while Bukkit logs them and continues.
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	public Permission getPermission(String name) {
		return permissions.get(name);
	}

	public void addPermission(Permission permission) {
		// Replaces a duplicate name, while Bukkit throws instead.
		permissions.put(permission.getName(), permission);
	}
}
