// Stand-in for the Paper API: builds a data component value.
package io.papermc.paper.datacomponent;

public interface DataComponentBuilder<T> {
    T build();
}
