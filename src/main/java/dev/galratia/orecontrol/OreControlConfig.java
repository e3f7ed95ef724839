/*
 * Holds the ore rules in memory, parsed from config.yml by load: a default ore-to-chance map,
 * per-world maps and ore-to-filler overrides. rulesFor picks which chance map a world uses,
 * replacementFor picks the block written in place of a removed ore, and setEnabled persists the
 * on/off flag. Until load runs, the maps are empty and both flags are false.
 */
package dev.galratia.orecontrol;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class OreControlConfig {

    private final OreControlPlugin plugin;

    private boolean enabled;
    private boolean debug;
    /** Default rules: ore -> chance (0..1) of being replaced. */
    private Map<Material, Double> defaultRules = new HashMap<>();
    /** Per-world overrides: world name -> (ore -> chance). */
    private Map<String, Map<Material, Double>> worldRules = new HashMap<>();
    /** Explicit ore -> replacement overrides. */
    private Map<Material, Material> replacements = new HashMap<>();

    public OreControlConfig(OreControlPlugin plugin) {
        this.plugin = plugin;
    }

    /** (Re)reads config.yml into memory, validating materials as it goes. */
    public void load() {
        // This is the in-memory copy; reloadOreConfig refreshes it from disk before calling load.
        FileConfiguration config = plugin.getConfig();

        // Missing keys default to enabled and no debug logging.
        this.enabled = config.getBoolean("settings.enabled", true);
        this.debug = config.getBoolean("settings.debug", false);

        // Default rules.
        this.defaultRules = readOres(config.getConfigurationSection("default.ores"));

        // Per-world rules.
        this.worldRules = new HashMap<>();
        // Fresh maps are assigned instead of clearing the old ones, so a rules map already handed
        // to a running scan stays unchanged during a reload.
        ConfigurationSection worldsSection = config.getConfigurationSection("worlds");
        if (worldsSection != null) {
            for (String worldName : worldsSection.getKeys(false)) {
                Map<Material, Double> rules = readOres(worldsSection.getConfigurationSection(worldName + ".ores"));
                // A world whose ores section is missing or has no valid entries is not stored, so
                // rulesFor falls back to the defaults for it.
                if (!rules.isEmpty()) {
                    worldRules.put(worldName, rules);
                }
            }
        }

        // Replacement overrides.
        this.replacements = new HashMap<>();
        ConfigurationSection replSection = config.getConfigurationSection("replacements");
        if (replSection != null) {
            for (String key : replSection.getKeys(false)) {
                Material ore = matchMaterial(key);
                Material filler = matchMaterial(replSection.getString(key));
                // Entries with an unknown ore, an unknown filler or a non-block filler are skipped
                // without a warning, unlike in readOres.
                if (ore != null && filler != null && filler.isBlock()) {
                    replacements.put(ore, filler);
                }
            }
        }
    }

    private Map<Material, Double> readOres(ConfigurationSection section) {
        Map<Material, Double> rules = new HashMap<>();
        if (section == null) {
            return rules;
        }
        for (String key : section.getKeys(false)) {
            Material ore = matchMaterial(key);
            if (ore == null || !ore.isBlock()) {
                plugin.getLogger().warning("Unknown ore material in config: '" + key + "' (ignored).");
                continue;
            }
            // Values are percentages: 25 becomes 0.25, 150 is capped to 1.0, and 0, negatives or
            // missing values (read as 0) are dropped.
            double percent = section.getDouble(key, 0);
            if (percent <= 0) {
                continue;
            }
            rules.put(ore, Math.min(percent, 100.0) / 100.0);
        }
        return rules;
    }

    /** Parses a Material name from config, tolerating case and surrounding whitespace. */
    private Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        // For example " diamond_ore " becomes DIAMOND_ORE; names with no match give null, which
        // callers treat as invalid.
        return Material.matchMaterial(name.trim().toUpperCase(Locale.ROOT));
    }

    /**
     * Returns the ore -> chance map for a world. World-specific rules REPLACE the defaults entirely.
     * Returns null if neither a world override nor defaults exist (nothing to do).
     */
    public Map<Material, Double> rulesFor(String worldName) {
        Map<Material, Double> specific = worldRules.get(worldName);
        if (specific != null) {
            // Empty maps are never stored in worldRules, so a non-null world map always has at
            // least one ore.
            return specific;
        }
        return defaultRules.isEmpty() ? null : defaultRules;
    }

    /** Which block fills an ore's spot once removed. */
    public Material replacementFor(Material ore) {
        Material override = replacements.get(ore);
        if (override != null) {
            return override;
        }
        // The fallback uses name substrings in order: DEEPSLATE_IRON_ORE gives DEEPSLATE,
        // NETHER_GOLD_ORE and ANCIENT_DEBRIS give NETHERRACK, and IRON_ORE gives STONE. The
        // deepslate check runs first.
        String name = ore.name();
        if (name.contains("DEEPSLATE")) {
            return Material.DEEPSLATE;
        }
        if (name.contains("NETHER") || name.equals("ANCIENT_DEBRIS") || name.equals("GILDED_BLACKSTONE")) {
            return Material.NETHERRACK;
        }
        return Material.STONE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Writing and saving here means a later reloadOreConfig reads the same value back instead
        // of reverting it.
        plugin.getConfig().set("settings.enabled", enabled);
        plugin.saveConfig();
    }

    public boolean isDebug() {
        return debug;
    }

    public String summary() {
        // The world count includes only worlds with at least one valid ore entry.
        return "enabled=" + enabled + ", default ores=" + defaultRules.size() + ", world overrides=" + worldRules.size();
    }
}
