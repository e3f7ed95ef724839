/*
 * Removes configured ores from freshly generated chunks in three hops. The chunk-load handler
 * filters events and takes a block snapshot on the main thread. An async task scans that snapshot
 * with OreScanner.scan, and a second main-thread task writes the resulting block changes with
 * OreScanner.apply. The rules map is captured when the chunk loads, so a reload mid-scan does not
 * change which ores that chunk is scanned for.
 */
package dev.galratia.orecontrol;

import java.util.List;
import java.util.Map;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;

public final class ChunkOreListener implements Listener {

    private final OreControlPlugin plugin;

    public ChunkOreListener(OreControlPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent event) {
        // Only act on freshly generated chunks; older chunks are left untouched.
        if (!event.isNewChunk()) {
            return;
        }
        OreControlConfig cfg = plugin.getOreConfig();
        if (!cfg.isEnabled()) {
            return;
        }

        World world = event.getWorld();
        Map<Material, Double> rules = cfg.rulesFor(world.getName());
        // Null means neither a world override nor default rules exist, so there is nothing to
        // remove.
        if (rules == null || rules.isEmpty()) {
            return;
        }

        // Snapshot the block data now; heightmap and biome data are not needed.
        ChunkSnapshot snapshot = event.getChunk().getChunkSnapshot(false, false, false);
        // Heights and the world name are read here on the main thread so the async task works only
        // from the snapshot and plain values.
        int minY = world.getMinHeight();
        int maxY = world.getMaxHeight();
        String worldName = world.getName();

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
            () -> scanAndSchedule(snapshot, rules, cfg, worldName, minY, maxY));
    }

    private void scanAndSchedule(ChunkSnapshot snapshot, Map<Material, Double> rules, OreControlConfig cfg,
                                 String worldName, int minY, int maxY) {
        List<OreScanner.Change> changes = OreScanner.scan(snapshot, rules, cfg, minY, maxY);
        if (changes.isEmpty()) {
            return;
        }
        int chunkX = snapshot.getX();
        int chunkZ = snapshot.getZ();
        // Apply the edit on the main thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> applyChanges(worldName, chunkX, chunkZ, changes));
    }

    private void applyChanges(String worldName, int chunkX, int chunkZ, List<OreScanner.Change> changes) {
        World world = plugin.getServer().getWorld(worldName);
        // The world may be gone or the chunk unloaded between scan and apply; the changes are then
        // dropped, not retried.
        if (world == null || !world.isChunkLoaded(chunkX, chunkZ)) {
            return;
        }
        OreScanner.apply(world, chunkX, chunkZ, changes);
        // The debug flag is read when the edits are applied, not when the chunk loaded.
        if (plugin.getOreConfig().isDebug()) {
            plugin.getLogger().info("OreControl: removed " + changes.size()
                + " ore blocks in " + worldName + " chunk [" + chunkX + ", " + chunkZ + "].");
        }
    }
}
