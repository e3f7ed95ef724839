// Stand-in for Bukkit's Command: nothing of it is read here.
package org.bukkit.command;

public class Command {
}
