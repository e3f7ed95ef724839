// Stand-in for Bukkit's Material: the blocks that config.yml and the stand-in worlds use, and one item.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material implements BlockData {
    AIR, STONE, DEEPSLATE, NETHERRACK, ANDESITE,
    // Each overworld ore is followed by its deepslate form; World relies on this order.
    COAL_ORE, DEEPSLATE_COAL_ORE, IRON_ORE, DEEPSLATE_IRON_ORE, COPPER_ORE, DEEPSLATE_COPPER_ORE,
    GOLD_ORE, DEEPSLATE_GOLD_ORE, REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE, LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
    DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_EMERALD_ORE,
    NETHER_GOLD_ORE, NETHER_QUARTZ_ORE, ANCIENT_DEBRIS, GILDED_BLACKSTONE,
    DIAMOND;

    /** Takes the exact constant name; null when there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isBlock() {
        return this != DIAMOND;
    }

    /** A block's data is its material alone here. */
    @Override
    public Material getMaterial() {
        return this;
    }
}
