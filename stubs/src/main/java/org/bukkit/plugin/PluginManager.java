// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
	public void registerEvents(Listener listener, Plugin plugin) {
		HandlerList.register(listener, plugin);
	}
}
