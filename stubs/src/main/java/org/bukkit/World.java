// Stand-in for Bukkit's World: chunks generated from a fixed seed the first time they are asked for.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.block.Block;
import org.bukkit.event.world.ChunkLoadEvent;

public final class World {

    private static final long SEED = 20260801L;

    private final Server server;
    private final String name;
    private final int minY;
    private final int maxY;
    private final boolean nether;
    private final Map<Long, Chunk> chunks = new HashMap<>();

    World(Server server, String name, int minY, int maxY, boolean nether) {
        this.server = server;
        this.name = name;
        this.minY = minY;
        this.maxY = maxY;
        this.nether = nether;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        return minY;
    }

    public int getMaxHeight() {
        return maxY;
    }

    public boolean isChunkLoaded(int x, int z) {
        return chunks.containsKey(key(x, z));
    }

    /** Generates the chunk the first time and fires ChunkLoadEvent for it. Main thread only. */
    public Chunk getChunkAt(int x, int z) {
        Chunk chunk = chunks.get(key(x, z));
        if (chunk == null) {
            chunk = new Chunk(this, x, z, generate(x, z));
            chunks.put(key(x, z), chunk);
            server.getPluginManager().callEvent(new ChunkLoadEvent(chunk, true));
        }
        return chunk;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(getChunkAt(x >> 4, z >> 4), x & 15, y, z & 15);
    }

    private static long key(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    /**
     * Overworld: deepslate below 0, stone up to 63, air above. Nether: netherrack up to 127. About
     * one solid block in a hundred is an ore, in its deepslate form below 0.
     */
    private byte[] generate(int x, int z) {
        byte[] blocks = new byte[(maxY - minY) * 256];
        Random random = new Random(SEED ^ name.hashCode() ^ x * 341873128712L ^ z * 132897987541L);
        int top = nether ? 128 : 64;
        for (int y = minY; y < top; y++) {
            for (int column = 0; column < 256; column++) {
                Material block = nether ? Material.NETHERRACK : y < 0 ? Material.DEEPSLATE : Material.STONE;
                if (random.nextInt(100) == 0) {
                    int ore = nether ? Material.NETHER_GOLD_ORE.ordinal() + random.nextInt(4)
                        : Material.COAL_ORE.ordinal() + 2 * random.nextInt(8) + (y < 0 ? 1 : 0);
                    block = Material.values()[ore];
                }
                blocks[ChunkSnapshot.index(minY, column & 15, y, column >> 4)] = (byte) block.ordinal();
            }
        }
        return blocks;
    }
}
