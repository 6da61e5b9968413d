// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit;

public class Bukkit {
	static Server server;

	public static void broadcastMessage(String message) {
		// Returns nothing here. Bukkit's returns the number of recipients.
		server.broadcastMessage(message);
	}
}
