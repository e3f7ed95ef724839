package dev.galratia.orecontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server as the start command does, and reads what it prints. A
 * task that never ends would hang the server, so each test and each stop has a time limit.
 */
@Timeout(60)
final class OreControlPluginTest {

    /**
     * Removes every iron ore in both its stone and deepslate forms (100 percent), with debug on.
     */
    private static final String IRON = "settings: {debug: true}\n"
        + "default: {ores: {IRON_ORE: 100, DEEPSLATE_IRON_ORE: 100}}\n";

    /**
     * A new folder for each test, used as the server root, so plugins/OreControl/config.yml never
     * carries over between tests.
     */
    @TempDir
    Path root;
    /**
     * Everything the server prints goes here. run resets it, so start's log lines can only be read
     * through output.toString() before the first run.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private OreControlPlugin plugin;

    /** Writes config.yml unless it is null, then loads and enables the plug-in by its plugin.yml. */
    private void start(String config) throws Exception {
        // config.yml has to be in place before load, because load enables the plug-in at once.
        if (config != null) {
            writeConfig(config);
        }
        server = new Server(root, new PrintStream(output, true));
        plugin = (OreControlPlugin) server.load(Path.of("target/classes"));
    }

    private void writeConfig(String config) throws Exception {
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), config);
    }

    private Path configFile() {
        return root.resolve("plugins/OreControl/config.yml");
    }

    /** Runs the lines as a user types them and returns all that they printed. */
    private String run(String... lines) {
        // Cleared first so the result holds only what these lines printed.
        output.reset();
        for (String line : lines) {
            // server.run waits until the scheduler is idle, so anything a queued task prints is
            // already in the buffer.
            server.run(line);
        }
        return output.toString();
    }

    private static void assertPrinted(String output, String... lines) {
        for (String line : lines) {
            // The trailing newline makes the expected text end at a line end, so "default ores=2"
            // does not match inside "default ores=20".
            assertTrue(output.contains(line + "\n"), () -> "missing '" + line + "' in:\n" + output);
        }
    }

    @AfterEach
    @Timeout(60)
    void stop() {
        // Null when start never ran to the end, or when the test already stopped the server and
        // cleared it.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    void startWritesTheDefaultConfigAndStopLogs() throws Exception {
        start(null);
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(configFile()));
        // The counts come from the shipped config.yml, since no config was written.
        assertPrinted(output.toString(), "INFO [OreControl] OreControl enabled. enabled=true, default ores=4, world overrides=1");
        server.stop();
        // Cleared so the after-each stop does not disable the plug-in a second time.
        server = null;
        assertPrinted(output.toString(), "INFO [OreControl] OreControl disabled.");
    }

    @Test
    void newChunkLosesItsOres() throws Exception {
        start(IRON);
        // 400 >> 4 = 25, so the tp generates chunk [25, 25] fresh and fires its load event; count
        // then lists that chunk's materials.
        String out = run("tp 400 400", "count");
        // (?s) lets .* cross newlines, and [1-9]\d* requires at least one removed block.
        assertTrue(out.matches("(?s).*OreControl: removed [1-9]\\d* ore blocks in world chunk \\[25, 25]\\.\n.*"), out);
        // "IRON_ORE=" is also part of "DEEPSLATE_IRON_ORE=", so this one check covers both forms.
        assertFalse(out.contains("IRON_ORE="), out);
    }

    @Test
    void infoShowsVersionAndSummary() throws Exception {
        start(IRON);
        // A bare line runs as the console and a leading slash as Steve; IRON gives 2 default ores
        // and no overrides.
        assertPrinted(run("orecontrol", "/orecontrol info"),
            "[to console] [OreControl] OreControl v1.0.0 - enabled=true, default ores=2, world overrides=0",
            "[to Steve] [OreControl] OreControl v1.0.0 - enabled=true, default ores=2, world overrides=0");
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        start(IRON);
        // Written after enable, so the expected counts can only come from reload reading the file
        // again.
        writeConfig("default: {ores: {GOLD_ORE: 100}}\nworlds: {world_nether: {ores: {ANCIENT_DEBRIS: 100}}}\n");
        assertPrinted(run("orecontrol reload"),
            "[to console] [OreControl] Config reloaded. enabled=true, default ores=1, world overrides=1");
    }

    @Test
    void toggleDisablesAndIsSaved() throws Exception {
        start(IRON);
        assertPrinted(run("orecontrol toggle"), "[to console] [OreControl] OreControl is now DISABLED.");
        // The toggle is written back to config.yml, not only kept in memory.
        assertTrue(Files.readString(configFile()).contains("enabled: false"));
        String out = run("tp 400 400", "count");
        assertTrue(out.contains("IRON_ORE=") && !out.contains("removed"), out);
    }

    @Test
    void applyStripsTheChunksAroundThePlayer() throws Exception {
        start(IRON);
        // Steve starts at x 8, z 8, in chunk 0,0; radius 1 covers 3 x 3 = 9 chunks, and count
        // checks the centre one.
        String out = run("/orecontrol apply 1", "count");
        assertTrue(out.matches("(?s).*\\[to Steve] \\[OreControl] Done\\. Processed 9 chunks and removed [1-9]\\d* ore blocks\\.\n.*"), out);
        assertFalse(out.contains("IRON_ORE="), out);
    }

    @Test
    void tabCompletesSubcommandsAndRadius() throws Exception {
        start(IRON);
        // The trailing Tab asks for completions; after "apply " the last argument is empty, so the
        // radius suggestions are listed.
        assertPrinted(run("orecontrol re\t", "/orecontrol apply \t"),
            "[completions for console] reload", "[completions for Steve] 2 4 8 16");
    }

    @Test
    void unknownSubcommandShowsUsage() throws Exception {
        start(IRON);
        assertPrinted(run("orecontrol dig"), "[to console] [OreControl] Usage: /orecontrol <reload|toggle|info|apply>");
    }

    @Test
    void configRulesPercentagesWorldsAndReplacements() throws Exception {
        // Mixes a valid percentage, one above 100, zero, a negative, a non-number, an unknown name
        // and a non-block item.
        start("default: {ores: {IRON_ORE: 25, GOLD_ORE: 150, COAL_ORE: 0, COPPER_ORE: -5, LAPIS_ORE: lots,"
            + " NOPE_ORE: 50, DIAMOND: 50}}\n"
            + "worlds: {world_nether: {ores: {ANCIENT_DEBRIS: 100}}, world_end: {ores: {COAL_ORE: 0}}}\n"
            + "replacements: {IRON_ORE: ANDESITE, GOLD_ORE: NOPE, COAL_ORE: DIAMOND}\n");
        OreControlConfig config = plugin.getOreConfig();
        // 25 becomes 0.25 and 150 is capped at 1.0; COAL 0, COPPER -5 and LAPIS lots give no rule.
        Map<Material, Double> defaults = Map.of(Material.IRON_ORE, 0.25, Material.GOLD_ORE, 1.0);
        assertEquals(defaults, config.rulesFor("world"));
        // world_end's override holds only COAL_ORE: 0, which yields no rule, so the defaults are
        // returned.
        assertEquals(defaults, config.rulesFor("world_end"));
        assertEquals(Map.of(Material.ANCIENT_DEBRIS, 1.0), config.rulesFor("world_nether"));
        assertPrinted(output.toString(), "WARNING [OreControl] Unknown ore material in config: 'NOPE_ORE' (ignored).",
            "WARNING [OreControl] Unknown ore material in config: 'DIAMOND' (ignored).");

        // An override wins; an unknown or non-block filler is dropped, so the name decides.
        assertEquals(Material.ANDESITE, config.replacementFor(Material.IRON_ORE));
        // NOPE is no material and DIAMOND is not a block, so GOLD_ORE and COAL_ORE both fall back
        // to STONE.
        assertEquals(Material.STONE, config.replacementFor(Material.GOLD_ORE));
        assertEquals(Material.STONE, config.replacementFor(Material.COAL_ORE));
        // A deepslate ore with no override defaults to DEEPSLATE.
        assertEquals(Material.DEEPSLATE, config.replacementFor(Material.DEEPSLATE_IRON_ORE));
        for (Material ore : new Material[] { Material.NETHER_GOLD_ORE, Material.NETHER_QUARTZ_ORE,
            Material.ANCIENT_DEBRIS, Material.GILDED_BLACKSTONE }) {
            assertEquals(Material.NETHERRACK, config.replacementFor(ore), ore.name());
        }
    }

    @Test
    void applyRefusals() throws Exception {
        // An empty default section leaves the overworld with no rules, which the last refusal
        // needs.
        start("default: {}\n");
        // 17 is above the cap of 16, while 0 is a valid radius that only fails because no rules
        // exist.
        assertPrinted(run("orecontrol apply", "/orecontrol apply x", "/orecontrol apply -1", "/orecontrol apply 17",
                "/orecontrol apply 0"),
            "[to console] [OreControl] Only a player can run /orecontrol apply.",
            "[to Steve] [OreControl] Radius must be a number (chunks).",
            "[to Steve] [OreControl] Radius must be 0 or greater.",
            "[to Steve] [OreControl] Radius is capped at 16 chunks.",
            "[to Steve] [OreControl] No ore rules configured for world 'world'. Nothing to do.");
    }
}
