// Stand-in for the Paper server: loads one plug-in by its plugin.yml, ticks a main thread and reads commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {

    private final Path root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, World> worlds = new HashMap<>();
    private final CommandSender console;
    private final Player steve;
    private JavaPlugin plugin;
    private volatile boolean running = true;

    /**
     * Generates the 3 x 3 chunks around 0,0 of world, puts Steve at x 8, z 8 there and starts the
     * main thread. Plug-in data goes to root/plugins/NAME; messages and log lines go to out.
     */
    public Server(Path root, PrintStream out) {
        this.root = root;
        this.out = out;
        worlds.put("world", new World(this, "world", -64, 320, false));
        worlds.put("world_nether", new World(this, "world_nether", 0, 256, true));
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                getWorld("world").getChunkAt(x, z);
            }
        }
        console = new CommandSender("console", out);
        steve = new Player("Steve", out, new Location(getWorld("world"), 8, 8));
        Thread main = new Thread(this::tickLoop, "Server thread");
        main.setDaemon(true);
        main.start();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of(""), System.out);
        server.load(Path.of(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            server.run(line);
        }
        server.stop();
    }

    /** Loads the jar (or class folder) named by its plugin.yml, then enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(Path jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, Server.class.getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        PluginMeta meta = new PluginMeta((String) yml.get("name"), String.valueOf(yml.get("version")));
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()
            .forEach(name -> commands.put(name, new PluginCommand()));

        // Log lines are one line each: level, [plug-in name], message.
        Logger logger = new Logger(meta.getName(), null) {
            @Override
            public void log(LogRecord record) {
                out.println(record.getLevel() + " [" + getName() + "] " + record.getMessage());
            }
        };
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, meta, logger, root.resolve("plugins").resolve(meta.getName()), loader, commands);
        onMainThread(plugin::onEnable);
        return plugin;
    }

    /** Runs one input line on the main thread and returns once no task is queued, running or repeating. */
    public void run(String line) {
        onMainThread(() -> handle(line));
    }

    /** Disables the plug-in and stops the main thread. */
    public void stop() {
        onMainThread(plugin::onDisable);
        running = false;
    }

    private void onMainThread(Runnable task) {
        scheduler.runTask(plugin, task);
        scheduler.awaitIdle();
    }

    private void tickLoop() {
        while (running) {
            scheduler.tick();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A line starting with / runs as Steve, any other as the console; a trailing Tab asks for completions. */
    private void handle(String line) {
        boolean tab = line.endsWith("\t");
        CommandSender sender = line.startsWith("/") ? steve : console;
        String text = tab ? line.substring(0, line.length() - 1) : line.strip();
        String[] words = text.substring(line.startsWith("/") ? 1 : 0).split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "" -> { }
            case "tp" -> teleport(args);
            case "count" -> count();
            default -> {
                PluginCommand command = plugin.getCommand(words[0]);
                if (command == null) {
                    out.println("Unknown command: " + words[0]);
                } else if (tab) {
                    out.println("[completions for " + sender.getName() + "] "
                        + String.join(" ", command.complete(sender, words[0], args)));
                } else {
                    command.execute(sender, words[0], args);
                }
            }
        }
    }

    /** tp [world] x z: moves Steve to that block column and loads its chunk. */
    private void teleport(String[] args) {
        World world = args.length > 2 ? getWorld(args[0]) : steve.getWorld();
        if (world == null) {
            out.println("No world " + args[0]);
            return;
        }
        steve.teleport(new Location(world, Integer.parseInt(args[args.length - 2]),
            Integer.parseInt(args[args.length - 1])));
        Chunk chunk = steve.getLocation().getChunk();
        out.println("Steve is in " + world.getName() + " chunk [" + chunk.getX() + ", " + chunk.getZ() + "]");
    }

    /** Prints how many blocks of each material the chunk Steve stands in holds. */
    private void count() {
        World world = steve.getWorld();
        Chunk chunk = steve.getLocation().getChunk();
        ChunkSnapshot snapshot = chunk.getChunkSnapshot(false, false, false);
        Map<Material, Integer> counts = new EnumMap<>(Material.class);
        for (int y = world.getMinHeight(); y < world.getMaxHeight(); y++) {
            for (int i = 0; i < 256; i++) {
                counts.merge(snapshot.getBlockData(i & 15, y, i >> 4).getMaterial(), 1, Integer::sum);
            }
        }
        out.println(world.getName() + " chunk [" + chunk.getX() + ", " + chunk.getZ() + "]: " + counts);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }
}
