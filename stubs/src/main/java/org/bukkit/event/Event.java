// Stand-in for the Paper API: something that happened, handed to the listeners.
package org.bukkit.event;

public abstract class Event {
}
