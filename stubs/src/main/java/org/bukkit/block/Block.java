// Stand-in for Bukkit's Block: one position in a chunk.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Material;

public record Block(Chunk chunk, int x, int y, int z) {

    /** Physics are not simulated, so applyPhysics changes nothing. */
    public void setType(Material type, boolean applyPhysics) {
        chunk.setType(x, y, z, type);
    }
}
