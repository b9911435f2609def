// Stand-in for the game's CommandBuildContext: the registries commands may look things up in.
package net.minecraft.commands;

public class CommandBuildContext {
}
