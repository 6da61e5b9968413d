// Stand-in for the Bukkit API: the registered @EventHandler methods, and the server's calls to them.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HandlerList {
	static final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

	public static synchronized void register(Listener listener) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class)) {
				handlers.add(Map.entry(listener, m));
			}
		}
	}

	public static synchronized void unregisterAll() {
		handlers.clear();
	}

	public static void call(Object event) {
		List<Map.Entry<Listener, Method>> now;
		synchronized (HandlerList.class) {
			now = new ArrayList<>(handlers);
		}
		for (Map.Entry<Listener, Method> h : now) {
			if (h.getValue().getParameterTypes()[0].isInstance(event)) {
				try {
					h.getValue().invoke(h.getKey(), event);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
