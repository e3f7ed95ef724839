// Stand-in for Bukkit's Player: a command sender standing at a block column of a world.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public final class Player extends CommandSender {

    private Location location;

    public Player(String name, PrintStream out, Location location) {
        super(name, out);
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.world();
    }

    public void teleport(Location location) {
        this.location = location;
    }
}
