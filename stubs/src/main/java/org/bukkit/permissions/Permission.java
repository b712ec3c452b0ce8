/* Stand-in for Bukkit's Permission: a node with its default. */
package org.bukkit.permissions;

public class Permission {
	private final String name;
	/**
	 * Starts as FALSE, while Bukkit's default is OP.
	 */
	private PermissionDefault value = PermissionDefault.FALSE;
	private String description = "";

	public Permission(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PermissionDefault getDefault() {
		return value;
	}

	public void setDefault(PermissionDefault value) {
		this.value = value;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
