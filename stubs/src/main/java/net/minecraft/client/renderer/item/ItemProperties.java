// Stand-in for Minecraft's ItemProperties: the item model property functions per item, kept and evaluable.
// Of the vanilla ones only the compass "angle" is built in (0 = target straight ahead, rising clockwise; spins without one).
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    static {
        register(Items.COMPASS, ResourceLocation.withDefaultNamespace("angle"), ItemProperties::compassAngle);
    }

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
    }

    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        Map<ResourceLocation, ItemPropertyFunction> forItem = PROPERTIES.get(stack.getItem());
        return forItem == null ? null : forItem.get(name);
    }

    private static float compassAngle(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        if (level == null || entity == null) return spin(level, seed);
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        GlobalPos target = tracker != null ? tracker.target().orElse(null)
                : Level.OVERWORLD.equals(level.dimension()) ? GlobalPos.of(Level.OVERWORLD, level.getSharedSpawnPos()) : null;
        if (target == null || !target.dimension().equals(level.dimension())) return spin(level, seed);
        BlockPos pos = target.pos();
        double dx = pos.getX() + 0.5 - entity.getX(), dz = pos.getZ() + 0.5 - entity.getZ();
        if (dx * dx + dz * dz < 1.0E-5) return spin(level, seed);
        // Direction of the target and of the entity's look, both as fractions of a turn from +X towards +Z.
        double toTarget = Math.atan2(dz, dx) / (Math.PI * 2);
        double facing = entity.getYRot() / 360.0 + 0.25;
        return Mth.positiveModulo((float) (toTarget - facing), 1F);
    }

    private static float spin(ClientLevel level, int seed) {
        long time = level == null ? 0 : level.getGameTime();
        return Math.floorMod(time * 3 + seed * 17L, 64) / 64F;
    }
}
