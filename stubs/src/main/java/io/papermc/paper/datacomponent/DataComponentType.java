// Stand-in for the Paper API: the kind of a value kept on an item.
package io.papermc.paper.datacomponent;

public record DataComponentType<T>(String key) {
}
