// Stand-in for the Paper API: the item data components the plug-in sets.
package io.papermc.paper.datacomponent;

import io.papermc.paper.datacomponent.item.Consumable;
import io.papermc.paper.datacomponent.item.FoodProperties;
import io.papermc.paper.datacomponent.item.UseCooldown;

/**
 * Holds just three types; Paper's class defines many more.
 */
public final class DataComponentTypes {
    public static final DataComponentType<FoodProperties> FOOD = new DataComponentType<>("food");
    public static final DataComponentType<Consumable> CONSUMABLE = new DataComponentType<>("consumable");
    public static final DataComponentType<UseCooldown> USE_COOLDOWN = new DataComponentType<>("use_cooldown");

    private DataComponentTypes() {}
}
