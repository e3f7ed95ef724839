// Stand-in for Bukkit's Location: a block column of a world.
package org.bukkit;

public record Location(World world, int x, int z) {

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }
}
