// Stand-in for Forge's Event: the base of events posted on a bus.
package net.minecraftforge.eventbus.api;

public class Event {
}
