// Stand-in for Bukkit's CommandSender: prints each message as plain text, with whom it went to.
package org.bukkit.command;

import java.io.PrintStream;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class CommandSender {

    private final String name;
    private final PrintStream out;

    public CommandSender(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(Component message) {
        out.println("[to " + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
