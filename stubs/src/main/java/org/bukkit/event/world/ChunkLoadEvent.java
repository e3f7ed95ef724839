// Stand-in for Bukkit's ChunkLoadEvent: fired when a chunk loads, new when it was just generated.
package org.bukkit.event.world;

import org.bukkit.Chunk;
import org.bukkit.World;

public final class ChunkLoadEvent {

    private final Chunk chunk;
    private final boolean newChunk;

    public ChunkLoadEvent(Chunk chunk, boolean newChunk) {
        this.chunk = chunk;
        this.newChunk = newChunk;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public World getWorld() {
        return chunk.getWorld();
    }

    public boolean isNewChunk() {
        return newChunk;
    }
}
