/* Stand-in for Bukkit's PluginDescriptionFile: the plug-in's plugin.yml. */
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

public class PluginDescriptionFile {
	private final Map<String, Object> yml;

	public PluginDescriptionFile(Map<String, Object> yml) {
		this.yml = yml;
	}

	public String getName() {
		return String.valueOf(yml.get("name"));
	}

	public String getVersion() {
		return String.valueOf(yml.get("version"));
	}

	@SuppressWarnings("unchecked")
	public List<String> getAuthors() {
		// Reads only "authors", while Bukkit also includes the single "author" key.
		return (List<String>) yml.getOrDefault("authors", List.of());
	}
}
