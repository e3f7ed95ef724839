/*
 * Sets up the plugin on enable: writes the default config if absent, loads the rules into one
 * shared OreControlConfig, registers the chunk listener and binds the command. The config is built
 * before the listener and command, which both read it through getOreConfig.
 */
package dev.galratia.orecontrol;

import org.bukkit.plugin.java.JavaPlugin;

public final class OreControlPlugin extends JavaPlugin {

    private OreControlConfig oreConfig;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists yet, so edited files are kept.
        saveDefaultConfig();
        this.oreConfig = new OreControlConfig(this);
        oreConfig.load();

        // Automatic handling of newly generated chunks.
        getServer().getPluginManager().registerEvents(new ChunkOreListener(this), this);

        // Admin command for retroactive application / reload / toggle.
        OreControlCommand command = new OreControlCommand(this);
        // getCommand is null when plugin.yml declares no orecontrol command; the plugin then runs
        // without one.
        if (getCommand("orecontrol") != null) {
            getCommand("orecontrol").setExecutor(command);
            getCommand("orecontrol").setTabCompleter(command);
        }

        getLogger().info("OreControl enabled. " + oreConfig.summary());
    }

    @Override
    public void onDisable() {
        getLogger().info("OreControl disabled.");
    }

    /** Reloads config.yml from disk and re-reads the rules. */
    public void reloadOreConfig() {
        // Rereads the file first; calling load alone would parse the stale in-memory copy.
        reloadConfig();
        oreConfig.load();
    }

    public OreControlConfig getOreConfig() {
        return oreConfig;
    }
}
