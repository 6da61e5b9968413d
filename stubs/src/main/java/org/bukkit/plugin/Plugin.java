// Stand-in for the Bukkit API: the type a plug-in's listeners are registered under.
package org.bukkit.plugin;

public interface Plugin {
}
