// Stand-in for Minecraft's Items (the game can't be had here): the items maze_escape names, a few the stand-in
// needs (buckets, bottles, pearls), and a block item for every other vanilla block; all register into
// BuiltInRegistries.ITEM. Eating and drinking take 32 ticks and end in finishUsingItem (golden apples and potions
// apply no effects beyond their own; milk clears the effects that milk cures; chorus fruit teleports).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

public class Items {
    static {
        Blocks.AIR.defaultBlockState(); // the vanilla blocks register first, so block items can be made for them
    }

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BEACON = block("beacon");
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item WATER_BUCKET = register("water_bucket",
            new BucketItem(Fluids.WATER, new Item.Properties().stacksTo(1)));
    public static final Item LAVA_BUCKET = register("lava_bucket",
            new BucketItem(Fluids.LAVA, new Item.Properties().stacksTo(1)));
    public static final Item MILK_BUCKET = register("milk_bucket", new Drink(new Item.Properties().stacksTo(1), BUCKET));
    public static final Item CLOCK = register("clock", new Item(new Item.Properties()));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties()));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Food(new Item.Properties(), false));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Food(new Item.Properties(), false));
    public static final Item CHORUS_FRUIT = register("chorus_fruit", new Food(new Item.Properties(), true));
    public static final Item ENDER_PEARL = register("ender_pearl", new Pearl(new Item.Properties().stacksTo(16)));
    /**
     * A plain item here, so using it does not make a filled map, unlike vanilla's empty map.
     */
    public static final Item MAP = register("map", new Item(new Item.Properties()));
    public static final Item FILLED_MAP = register("filled_map", new MapItem(new Item.Properties()));
    public static final Item GRASS_BLOCK = block("grass_block");
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_HELMET = register("iron_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_DOOR = block("iron_door");
    public static final Item LIGHTNING_ROD = block("lightning_rod");
    public static final Item NAME_TAG = register("name_tag", new Item(new Item.Properties()));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", new Item(new Item.Properties().stacksTo(1)));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template",
            new Item(new Item.Properties()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties()));
    public static final Item PAPER = register("paper", new Item(new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    public static final Item POTION = register("potion", new Drink(new Item.Properties().stacksTo(1)
            .component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY), GLASS_BOTTLE));
    public static final Item TRIAL_KEY = register("trial_key", new Item(new Item.Properties()));

    static {
        List<Block> blocks = new ArrayList<>();
        BuiltInRegistries.BLOCK.forEach(blocks::add);
        for (Block block : blocks) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            String path = id.getPath();
            if (id.getNamespace().equals("minecraft") && !Item.BY_BLOCK.containsKey(block) && !path.endsWith("air")
                    && !path.equals("water") && !path.equals("lava") && !path.endsWith("fire")
                    && !BuiltInRegistries.ITEM.containsKey(id)) {
                register(path, new BlockItem(block, new Item.Properties()));
            }
        }
    }

    static {
        // Items that only the mod's loot tables and item tags name.
        for (String name : List.of("amethyst_shard", "bone", "coal", "diamond", "emerald", "gold_ingot", "iron_ingot",
                "iron_sword", "leather_helmet", "leather_chestplate", "leather_leggings", "leather_boots", "redstone",
                "rotten_flesh", "string", "tripwire_hook", "netherite_chestplate", "netherite_leggings",
                "netherite_boots")) {
            // These are registered with default properties, so swords and armour stack to 64 here,
            // while vanilla stacks them to 1.
            register(name, new Item(new Item.Properties()));
        }
        for (String name : List.of("apple", "bread", "cooked_beef", "melon_slice", "sweet_berries", "honey_bottle")) {
            register(name, new Food(new Item.Properties(), false));
        }
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

    /** The block item of a vanilla block, or a plain item when the stand-in has no such block. */
    private static Item block(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        Block block = BuiltInRegistries.BLOCK.containsKey(id) ? BuiltInRegistries.BLOCK.get(id) : null;
        return register(name, block != null ? new BlockItem(block, new Item.Properties()) : new Item(new Item.Properties()));
    }

    /** Eaten items; chorus fruit then teleports the eater to a random standing place nearby. */
    static class Food extends Item {
        private final boolean chorus;

        /**
         * Eating here only consumes one item, plus the teleport for chorus fruit; unlike vanilla,
         * it restores no hunger or saturation and applies no food effects, such as a golden
         * apple's.
         */
        Food(Properties properties, boolean chorus) {
            super(properties);
            this.chorus = chorus;
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // Unlike vanilla, this starts eating even when the player is not hungry.
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(player.getItemInHand(hand));
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) { return 32; }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            if (chorus && !level.isClientSide()) {
                // Unlike vanilla chorus fruit, which gives players a 20-tick cooldown, no cooldown
                // follows here.
                chorusTeleport(level, entity);
            }
            stack.consume(1, entity);
            return stack;
        }

        private static void chorusTeleport(Level level, LivingEntity entity) {
            for (int i = 0; i < 16; i++) {
                double x = entity.getX() + (entity.getRandom().nextDouble() - 0.5) * 16.0;
                double z = entity.getZ() + (entity.getRandom().nextDouble() - 0.5) * 16.0;
                int y = Math.min(level.getMaxBuildHeight() - 2, entity.getBlockY() + entity.getRandom().nextInt(16) - 8);
                while (y > level.getMinBuildHeight() && level.getBlockState(BlockPos.containing(x, y - 1, z)).isAir()) {
                    y--;
                }
                BlockPos feet = BlockPos.containing(x, y, z);
                if (level.getBlockState(feet.below()).isAir() || !level.getBlockState(feet).isAir()
                        || !level.getBlockState(feet.above()).isAir()) {
                    continue;
                }
                EntityTeleportEvent.ChorusFruit event = new EntityTeleportEvent.ChorusFruit(entity, x, y, z);
                if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                    return;
                }
                entity.teleportTo(event.getTargetX(), event.getTargetY(), event.getTargetZ());
                return;
            }
        }
    }

    /** Drunk items: potions apply their effects and leave a bottle, milk clears what milk cures and leaves a bucket. */
    static class Drink extends Food {
        private final Item leftover;

        Drink(Properties properties, Item leftover) {
            super(properties, false);
            this.leftover = leftover;
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
            if (contents != null) {
                for (MobEffectInstance effect : contents.getAllEffects()) {
                    entity.addEffect(new MobEffectInstance(effect));
                }
            } else {
                entity.removeEffectsCuredBy(EffectCure.get("milk"));
            }
            if (entity instanceof Player player && player.isCreative()) {
                return stack;
            }
            stack.shrink(1);
            if (stack.isEmpty()) {
                return new ItemStack(leftover);
            }
            if (entity instanceof Player player && !player.getInventory().add(new ItemStack(leftover))) {
                player.drop(new ItemStack(leftover), false);
            }
            return stack;
        }
    }

    /** Ender pearls are thrown; where they land the thrower is teleported (see ThrownEnderpearl). */
    static class Pearl extends Item {
        Pearl(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            if (!level.isClientSide()) {
                ThrownEnderpearl pearl = new ThrownEnderpearl(level, player);
                pearl.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0f, 1.5f, 1.0f);
                level.addFreshEntity(pearl);
            }
            // Unlike vanilla, no 20-tick cooldown and no throw sound follow.
            stack.consume(1, player);
            return InteractionResultHolder.success(stack);
        }
    }
}
