/* Stand-in for Bukkit's scheduler: repeating tasks, run as the host advances the ticks. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long currentTick;
	private int lastId;

	/** The task runs after delay ticks, then every period ticks; returns its id. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(++lastId, task, currentTick + Math.max(1, delay), Math.max(1, period)));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.removeIf(task -> task.id == id);
	}

	/** Advances the server by the given number of ticks. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (Task task : new ArrayList<Task>(tasks)) {
				if (task.next <= currentTick) {
					task.next += task.period;
					task.runnable.run();
				}
			}
		}
	}

	private static class Task {
		final int id;
		final Runnable runnable;
		long next;
		final long period;

		Task(int id, Runnable runnable, long next, long period) {
			this.id = id;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}
}
