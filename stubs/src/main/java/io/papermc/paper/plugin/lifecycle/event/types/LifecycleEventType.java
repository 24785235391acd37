// Stand-in for the Paper API: names a lifecycle event.
package io.papermc.paper.plugin.lifecycle.event.types;

public record LifecycleEventType<E>(String name) {
}
