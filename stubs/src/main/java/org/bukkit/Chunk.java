// Stand-in for Bukkit's Chunk: 16 x 16 columns of blocks, loaded for as long as the server runs.
package org.bukkit;

public final class Chunk {

    private final World world;
    private final int x;
    private final int z;
    private final byte[] blocks;

    Chunk(World world, int x, int z, byte[] blocks) {
        this.world = world;
        this.x = x;
        this.z = z;
        this.blocks = blocks;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    /** Heightmaps and biomes are not kept, so the flags change nothing. */
    public ChunkSnapshot getChunkSnapshot(boolean heightmap, boolean biome, boolean biomeTemperature) {
        return new ChunkSnapshot(x, z, world.getMinHeight(), blocks.clone());
    }

    /** Sets a block by chunk-local x and z. */
    public void setType(int x, int y, int z, Material type) {
        blocks[ChunkSnapshot.index(world.getMinHeight(), x, y, z)] = (byte) type.ordinal();
    }
}
