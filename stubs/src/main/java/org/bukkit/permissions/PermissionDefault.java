/* Stand-in for Bukkit's PermissionDefault. */
package org.bukkit.permissions;

public enum PermissionDefault {
	/**
	 * Bukkit also has OP and NOT_OP.
	 */
	TRUE, FALSE
}
