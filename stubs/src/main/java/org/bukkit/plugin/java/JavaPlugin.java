// Stand-in for Bukkit's JavaPlugin: the server hands in what a real plug-in loader would.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private PluginMeta meta;
    private Logger logger;
    private Path dataFolder;
    private URLClassLoader loader;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** Called by the server once, before onEnable. */
    public final void init(Server server, PluginMeta meta, Logger logger, Path dataFolder,
                           URLClassLoader loader, Map<String, PluginCommand> commands) {
        this.server = server;
        this.meta = meta;
        this.logger = logger;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public PluginMeta getPluginMeta() {
        return meta;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null unless plugin.yml declares the command. */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Only the file is read; Bukkit also sets the jar's config.yml as defaults, so a key
        // missing from the file gives the caller's default here instead.
        config = FileConfiguration.load(dataFolder.resolve("config.yml"));
    }

    public void saveConfig() {
        getConfig().save(dataFolder.resolve("config.yml"));
    }

    /** Copies config.yml out of the plug-in's jar, only when the data folder has none. */
    public void saveDefaultConfig() {
        Path file = dataFolder.resolve("config.yml");
        if (Files.exists(file)) {
            return;
        }
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.createDirectories(dataFolder);
            Files.copy(in, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
