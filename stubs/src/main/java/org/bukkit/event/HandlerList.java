// Stand-in for the Bukkit API: the registered @EventHandler methods, and the server's calls to them.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class HandlerList {
	record Handler(Plugin plugin, Listener listener, Method method) {
	}

	static final List<Handler> handlers = new ArrayList<>();

	public static synchronized void register(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Handler(plugin, listener, m));
			}
		}
	}

	public static synchronized void unregisterAll() {
		handlers.clear();
	}

	public static synchronized void unregisterAll(Plugin plugin) {
		handlers.removeIf(h -> h.plugin() == plugin);
	}

	public static void call(Object event) {
		List<Handler> now;
		synchronized (HandlerList.class) {
			now = new ArrayList<>(handlers);
		}
		// Handlers run in registration order here, whereas Bukkit orders them by each
		// @EventHandler's priority.
		for (Handler h : now) {
			if (h.method().getParameterTypes()[0].isInstance(event)) {
				try {
					h.method().invoke(h.listener(), event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
