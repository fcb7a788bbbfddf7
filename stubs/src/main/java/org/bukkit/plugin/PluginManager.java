// Stand-in of the Bukkit server API: a plain in-memory replacement, not the real host.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** Loads plug-ins from their plugin.yml and hands events to their handlers. */
public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler annotation) {}

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    /**
     * Loads the plug-in of a jar or class folder: its main class, its commands with their
     * aliases and its permission defaults, with the data folder plugins/&lt;name&gt;.
     */
    @SuppressWarnings("unchecked")
    public Plugin loadPlugin(File file) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(server.getPluginsFolder(), name));
        var commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        commands.forEach((command, entry) -> server.registerCommand(new PluginCommand(command,
                (List<String>) (entry == null ? List.of() : entry.getOrDefault("aliases", List.of())))));
        var permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        permissions.forEach((node, entry) ->
                server.setPermissionDefault(node, String.valueOf(entry.getOrDefault("default", "op"))));
        return plugin;
    }

    public void enablePlugin(Plugin plugin)  { ((JavaPlugin) plugin).onEnable(); }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).onDisable();
        server.getScheduler().cancelTasks(plugin);
    }

    /** Finds the listener's @EventHandler methods. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    /**
     * Calls every handler whose parameter accepts the event, LOWEST to MONITOR; handlers with
     * ignoreCancelled are skipped once the event is cancelled.
     */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.annotation().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
