// Stand-in for the Paper API: finds @EventHandler methods and runs them by priority when an event is called.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.CancellableEvent;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info, JavaPlugin plugin) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned here; Bukkit also registers the listener class's own
        // non-public @EventHandler methods.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(listener, m, info, plugin));
            }
        }
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    /**
     * Bukkit's callEvent returns nothing.
     */
    public <T extends Event> T callEvent(T event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            if (h.info.ignoreCancelled() && event instanceof CancellableEvent c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e instanceof InvocationTargetException i ? i.getCause() : e;
                h.plugin.getLogger().severe("处理 " + event.getClass().getSimpleName() + " 时出错: " + cause);
                cause.printStackTrace(System.out);
            }
        }
        return event;
    }

    public void clear() { handlers.clear(); }
}
