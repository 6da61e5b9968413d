// Stand-in for a Bukkit server: loads a plug-in jar as a server does, and takes lines typed as
// players and as the console (see the README). It also starts the web stand-in as the JVM's proxy.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import standin.Web;

public class Server {
	final PrintStream out;
	final File plugins;
	final Map<String, Player> players = new LinkedHashMap<>();
	final Set<String> ops = new HashSet<>();
	final PluginManager pluginManager = new PluginManager();
	final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print(message);
		}

		public String getName() {
			return "CONSOLE";
		}
	};
	JavaPlugin plugin;
	Set<String> commands;

	public Server(PrintStream out, File plugins) {
		this.out = out;
		this.plugins = plugins;
		plugins.mkdirs();
		HandlerList.unregisterAll();
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void print(String line) {
		out.println(line);
	}

	public boolean isOp(String name) {
		return ops.contains(name);
	}

	public void broadcastMessage(String message) {
		for (Player p : players.values()) {
			p.sendMessage(message);
		}
		print(message);
	}

	/** Reads plugin.yml from the jar, creates the main class with its data folder and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File jar) throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> yml;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			yml = new Yaml().load(in);
		}
		// Only the command names are kept, so aliases listed in plugin.yml are not recognised
		// here, unlike Bukkit.
		commands = ((Map<String, Object>) yml.get("commands")).keySet();
		plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(plugins, (String) yml.get("name")));
		plugin.onEnable();
		return plugin;
	}

	/** Carries out one typed line; false after "stop". */
	public boolean type(String line) throws Exception {
		String[] words = line.split(" ");
		int colon = line.indexOf(": ");
		if (line.equals("stop")) {
			plugin.onDisable();
			return false;
		} else if (words.length == 3 && words[0].equals("join")) {
			Player p = new Player(words[1], words[2], this);
			players.put(words[1], p);
			HandlerList.call(new PlayerJoinEvent(p));
		} else if (words.length == 2 && words[0].equals("op")) {
			ops.add(words[1]);
		} else if (colon > 0 && players.containsKey(line.substring(0, colon))) {
			chat(players.get(line.substring(0, colon)), line.substring(colon + 2));
		} else {
			command(console, line);
		}
		return true;
	}

	public void chat(Player player, String message) {
		if (message.startsWith("/")) {
			command(player, message.substring(1));
			return;
		}
		// The event fires on the calling thread, and the line is always broadcast to every player.
		// Bukkit fires AsyncPlayerChatEvent off the main thread and sends nothing when a listener
		// cancels the event.
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
		HandlerList.call(event);
		broadcastMessage("<" + player.getName() + "> " + event.getMessage());
	}

	void command(CommandSender sender, String line) {
		String[] words = line.split(" ");
		if (!commands.contains(words[0].toLowerCase())) {
			sender.sendMessage("Unknown command: " + words[0]);
			return;
		}
		try {
			plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
		} catch (Exception e) {
			e.printStackTrace();
			sender.sendMessage("An internal error occurred while attempting to perform this command");
		}
	}

	public static void main(String[] args) throws Exception {
		Web.start();
		Server server = new Server(new PrintStream(System.out, true, "UTF-8"), new File("plugins"));
		server.load(new File(args.length > 0 ? args[0] : "target/Chatterbot.jar"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && server.type(line); line = in.readLine()) {
		}
		System.exit(0);
	}
}
