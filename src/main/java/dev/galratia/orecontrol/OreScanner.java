package dev.galratia.orecontrol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Finds and removes configured ore blocks in a chunk. The slow part (scanning and rolling chances)
 * runs off the main thread against a {@link ChunkSnapshot}; block edits are applied afterwards on the
 * main thread via {@link OreScanner#apply}.
 */
public final class OreScanner {

    private OreScanner() {
    }

    /** A single block to replace, in chunk-local coordinates. */
    public record Change(int x, int y, int z, Material material) {
    }

    /**
     * Scans a chunk snapshot and decides which matching ore blocks should be removed.
     * Safe to call off the main thread (uses only the snapshot + thread-local RNG).
     *
     * @param snapshot the chunk's terrain
     * @param rules    ore -> chance (0..1) of removal
     * @param cfg      config (used for replacement mapping)
     * @param minY     world minimum build height
     * @param maxY     world maximum build height
     */
    public static List<Change> scan(ChunkSnapshot snapshot, Map<Material, Double> rules,
                                    OreControlConfig cfg, int minY, int maxY) {
        List<Change> changes = new ArrayList<>();
        // Obtained on the scanning thread itself, so each async task uses its own generator.
        ThreadLocalRandom random = ThreadLocalRandom.current();

        // Walks 16-block sections from minY. For example, with minY = -64, y = 0 lies in section
        // (0 + 64) >> 4 = 4.
        for (int sy = minY; sy < maxY; sy += 16) {
            int sectionIndex = (sy - minY) >> 4;
            // Sections with no blocks are skipped without reading them.
            if (snapshot.isSectionEmpty(sectionIndex)) {
                continue;
            }
            // Clamped so a height that is not a multiple of 16 does not read past maxY.
            int sectionTop = Math.min(sy + 16, maxY);
            for (int y = sy; y < sectionTop; y++) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        Material material = snapshot.getBlockData(x, y, z).getMaterial();
                        Double chance = rules.get(material);
                        // One independent roll per matching block. A chance of 0.25 removes about
                        // a quarter of that ore.
                        if (chance != null && random.nextDouble() < chance) {
                            changes.add(new Change(x, y, z, cfg.replacementFor(material)));
                        }
                    }
                }
            }
        }
        return changes;
    }

    /**
     * Applies the collected changes to the real chunk. MUST be called on the main thread.
     *
     * @param world   the world
     * @param chunkX  chunk X
     * @param chunkZ  chunk Z
     * @param changes the list produced by {@link #scan}
     */
    public static void apply(World world, int chunkX, int chunkZ, List<Change> changes) {
        // Converts chunk coordinates to block coordinates. For example, chunk -3 starts at block
        // -48.
        int baseX = chunkX << 4;
        int baseZ = chunkZ << 4;
        for (Change change : changes) {
            // Swap the block without applying physics.
            world.getBlockAt(baseX + change.x(), change.y(), baseZ + change.z())
                 .setType(change.material(), false);
        }
    }
}
