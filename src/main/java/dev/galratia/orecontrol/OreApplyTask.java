package dev.galratia.orecontrol;

import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Applies {@code /orecontrol apply} to already-generated chunks. Runs on the main thread on a timer,
 * processing a few chunks per tick. Block edits must happen on the main thread, so each chunk goes
 * through: snapshot on main → scan async → apply on main.
 */
public final class OreApplyTask extends BukkitRunnable {

    /**
     * At 4 chunks per tick, a radius-16 run (33 x 33 = 1089 chunks) takes 273 ticks just to
     * dispatch.
     */
    private static final int CHUNKS_PER_TICK = 4;

    private final OreControlPlugin plugin;
    private final CommandSender sender;
    private final World world;
    private final Map<Material, Double> rules;
    private final Deque<long[]> queue;
    private final int totalChunks;
    private final int minY;
    private final int maxY;

    private final AtomicInteger removedOres = new AtomicInteger();
    /**
     * Counts chunks dispatched but not yet applied. It rises and falls only on the main thread.
     */
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * Guards against sending the completion message twice.
     */
    private boolean finished = false;

    public OreApplyTask(OreControlPlugin plugin, CommandSender sender, World world,
                        Map<Material, Double> rules, Deque<long[]> queue) {
        this.plugin = plugin;
        this.sender = sender;
        this.world = world;
        this.rules = rules;
        this.queue = queue;
        // Fixed at construction, so the reported total includes chunks that were skipped.
        this.totalChunks = queue.size();
        this.minY = world.getMinHeight();
        this.maxY = world.getMaxHeight();
    }

    @Override
    public void run() {
        // Kick off a few chunks per tick; each one is snapshotted now and scanned off-thread.
        for (int i = 0; i < CHUNKS_PER_TICK && !queue.isEmpty(); i++) {
            long[] coord = queue.poll();
            int cx = (int) coord[0];
            int cz = (int) coord[1];
            // getChunkAt loads the chunk if it is not already loaded.
            ChunkSnapshot snapshot = world.getChunkAt(cx, cz).getChunkSnapshot(false, false, false);
            pending.incrementAndGet();

            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                List<OreScanner.Change> changes = OreScanner.scan(snapshot, rules, plugin.getOreConfig(), minY, maxY);
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    // Skipped chunks still fall through to the decrement, otherwise pending never
                    // reaches 0 and the timer never stops.
                    if (!changes.isEmpty() && world.isChunkLoaded(cx, cz)) {
                        OreScanner.apply(world, cx, cz, changes);
                        removedOres.addAndGet(changes.size());
                    }
                    pending.decrementAndGet();
                });
            });
        }

        // Finish once the whole queue is consumed and every edit has been applied.
        if (queue.isEmpty() && pending.get() == 0 && !finished) {
            finished = true;
            this.cancel();
            sender.sendMessage(Component.text("[OreControl] ", NamedTextColor.GOLD)
                .append(Component.text("Done. Processed " + totalChunks + " chunks and removed "
                    + removedOres.get() + " ore blocks.", NamedTextColor.GREEN)));
        }
    }
}
