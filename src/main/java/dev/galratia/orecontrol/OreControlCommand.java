/*
 * Handles /orecontrol. onCommand sends the first argument to reload, toggle, info or apply, and
 * onTabComplete offers the same subcommand names. Apply builds a square of chunk coordinates
 * around the player and hands it to an OreApplyTask timer, which snapshots, scans and edits those
 * chunks a few per tick. All feedback goes through send, which adds a gold prefix.
 */
package dev.galratia.orecontrol;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class OreControlCommand implements CommandExecutor, TabCompleter {

    private static final List<String> SUB_COMMANDS = List.of("reload", "toggle", "info", "apply");
    private static final int MAX_RADIUS = 16;
    private static final int DEFAULT_RADIUS = 4;

    private final OreControlPlugin plugin;

    public OreControlCommand(OreControlPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, show the same status text as the info subcommand.
        if (args.length == 0) {
            info(sender);
            return true;
        }

        // The subcommand is matched after lowercasing, so "RELOAD" and "reload" behave alike.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                plugin.reloadOreConfig();
                send(sender, NamedTextColor.GREEN, "Config reloaded. " + plugin.getOreConfig().summary());
            }
            case "toggle" -> {
                boolean now = !plugin.getOreConfig().isEnabled();
                // setEnabled also writes the flag to config.yml and saves it, so the toggle
                // survives a reload or restart.
                plugin.getOreConfig().setEnabled(now);
                send(sender, now ? NamedTextColor.GREEN : NamedTextColor.YELLOW,
                    "OreControl is now " + (now ? "ENABLED" : "DISABLED") + ".");
            }
            case "info" -> info(sender);
            case "apply" -> apply(sender, args);
            default -> send(sender, NamedTextColor.RED, "Usage: /orecontrol <reload|toggle|info|apply>");
        }
        // Always true, even for unknown subcommands, so Bukkit never prints the plugin.yml usage
        // line; the default branch sends its own usage hint instead.
        return true;
    }

    private void apply(CommandSender sender, String[] args) {
        // Requires a player because the area is centred on the player's current chunk and world.
        if (!(sender instanceof Player player)) {
            send(sender, NamedTextColor.RED, "Only a player can run /orecontrol apply.");
            return;
        }

        int radius = DEFAULT_RADIUS;
        if (args.length >= 2) {
            try {
                radius = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                send(sender, NamedTextColor.RED, "Radius must be a number (chunks).");
                return;
            }
        }
        // Radius must lie in 0..MAX_RADIUS; radius 0 processes only the player's own chunk.
        if (radius < 0) {
            send(sender, NamedTextColor.RED, "Radius must be 0 or greater.");
            return;
        }
        if (radius > MAX_RADIUS) {
            send(sender, NamedTextColor.RED, "Radius is capped at " + MAX_RADIUS + " chunks.");
            return;
        }

        World world = player.getWorld();
        Map<Material, Double> rules = plugin.getOreConfig().rulesFor(world.getName());
        if (rules == null || rules.isEmpty()) {
            send(sender, NamedTextColor.YELLOW, "No ore rules configured for world '" + world.getName() + "'. Nothing to do.");
            return;
        }

        Chunk center = player.getLocation().getChunk();
        Deque<long[]> queue = new ArrayDeque<>();
        // Builds a (2r+1) by (2r+1) square: radius 4 gives 9*9 = 81 chunks, radius 16 gives 33*33
        // = 1089. Coordinates are stored as long pairs and cast back to int by the task.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                queue.add(new long[] { center.getX() + dx, center.getZ() + dz });
            }
        }

        int total = queue.size();
        send(sender, NamedTextColor.AQUA, "Applying ore rules to " + total + " chunks (radius " + radius
            + ") around you. This runs in the background...");

        OreApplyTask task = new OreApplyTask(plugin, sender, world, rules, queue);
        // Delay 1 and period 1 run the task every tick; it starts 4 chunks per run, so 81 chunks
        // need 21 runs to start, and the task reports to the sender once all queued edits are
        // done.
        task.runTaskTimer(plugin, 1L, 1L);
    }

    private void info(CommandSender sender) {
        send(sender, NamedTextColor.AQUA, "OreControl v" + plugin.getPluginMeta().getVersion()
            + " - " + plugin.getOreConfig().summary());
        send(sender, NamedTextColor.GRAY, "New chunks are handled automatically. Use /orecontrol apply [radius] for existing terrain.");
    }

    private void send(CommandSender sender, NamedTextColor color, String message) {
        sender.sendMessage(Component.text("[OreControl] ", NamedTextColor.GOLD)
            .append(Component.text(message, color)));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            // Prefix filtering: "re" yields only "reload", while an empty first argument yields
            // all four subcommands.
            return SUB_COMMANDS.stream().filter(s -> s.startsWith(prefix)).toList();
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("apply")) {
            // These are only suggestions; any number from 0 to MAX_RADIUS is accepted.
            return List.of("2", "4", "8", "16");
        }
        return List.of();
    }
}
