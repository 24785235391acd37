// Stand-in for the Paper API: the cancelled flag that every cancellable event keeps.
package org.bukkit.event;

public abstract class CancellableEvent extends Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
