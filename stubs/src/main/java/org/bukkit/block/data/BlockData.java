// Stand-in for Bukkit's BlockData: only the material is kept.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
