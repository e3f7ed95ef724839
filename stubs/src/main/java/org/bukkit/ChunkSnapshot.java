// Stand-in for Bukkit's ChunkSnapshot: a copy of a chunk's blocks, one byte a block.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public final class ChunkSnapshot {

    private static final Material[] MATERIALS = Material.values();

    private final int x;
    private final int z;
    private final int minY;
    private final byte[] blocks;

    ChunkSnapshot(int x, int z, int minY, byte[] blocks) {
        this.x = x;
        this.z = z;
        this.minY = minY;
        this.blocks = blocks;
    }

    /** Blocks lie in layers of 16 x 16 from minY up, x fastest. */
    static int index(int minY, int x, int y, int z) {
        return ((y - minY) * 16 + z) * 16 + x;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public BlockData getBlockData(int x, int y, int z) {
        return MATERIALS[blocks[index(minY, x, y, z)]];
    }

    /** A section is the 16 layers from minY + 16 * section; it is empty when all of it is AIR. */
    public boolean isSectionEmpty(int section) {
        for (int i = section * 4096; i < (section + 1) * 4096; i++) {
            if (blocks[i] != Material.AIR.ordinal()) {
                return false;
            }
        }
        return true;
    }
}
