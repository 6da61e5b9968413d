// Stand-in for the Bukkit API: a player of the stand-in server.
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	final String name;
	final InetSocketAddress address;
	final Server server;

	public Player(String name, String ip, Server server) throws UnknownHostException {
		this.name = name;
		this.address = new InetSocketAddress(InetAddress.getByName(ip), 25565);
		this.server = server;
	}

	public String getName() {
		return name;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	/**
	 * The permission name is ignored and op status alone decides, unlike Bukkit.
	 */
	public boolean hasPermission(String permission) {
		return server.isOp(name);
	}

	public void chat(String message) {
		server.chat(this, message);
	}
}
