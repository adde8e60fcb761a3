package net.talrizo.maze_escape.bunker;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.talrizo.maze_escape.complex.ComplexGate;
import net.talrizo.maze_escape.complex.ComplexSite;
import net.talrizo.maze_escape.maze.MazeCompasses;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.world.MazeAdvancements;
import net.talrizo.maze_escape.world.MazeChunkGenerator;
import net.talrizo.maze_escape.world.MazeDimensions;
import net.talrizo.maze_escape.world.MazeGeneration;
import net.talrizo.maze_escape.world.MazePlayers;
import net.talrizo.maze_escape.world.MazeZones;

/**
 * Bunker handling in the maze dimension: building bunkers when a player comes near,
 * ticking their bosses and gates, protecting locked bunkers, the unlock lever and the
 * compasses and access cores handed out to players.
 */
public final class Bunker {

    public static final String ADVANCEMENT = "maze/bunker";

    /** Ticks between proximity checks and compass hand-outs. */
    private static final int CHECK_INTERVAL = 40;

    /** Ticks between gate updates. */
    private static final int GATE_INTERVAL = 20;

    /** Block radius around a bunker within which a player triggers its construction. */
    private static final double BUILD_RANGE = 200.0;

    /**
     * Generation is appended, then "_" and the bunker index for every bunker but 0.
     */
    private static final String COMPASS_TAG = "maze_escape.bunker_compass_";
    /** Player tag prefix: the access core from this bunker was already given. */
    private static final String CORE_GIVEN = "maze_escape.core_";
    /** Player tag prefix: the complex compass was already given. */
    private static final String COMPLEX_COMPASS = "maze_escape.complex_compass_";

    /** Custom data key on an access core holding its 1-based bunker number. */
    public static final String CORE_TAG = "maze_escape_core";

    private Bunker() {
    }

    public static void tick(ServerLevel level, MazeWorld world) {
        // Both intervals divide game time. On multiples of 40 the build check, gate update and
        // compass hand-out all run in the same tick.
        long now = level.getGameTime();

        for (BunkerSite bunker : BunkerSite.all(world)) {
            BunkerProgress progress = BunkerProgress.get(level, bunker.index());
            boolean built = isBuilt(world, bunker, progress);

            // Build the bunker once a player comes within range.
            if (now % CHECK_INTERVAL == 0 && !built && isPlayerNear(level, bunker)) {
                BunkerBuilder.build(level, bunker);
                progress.setBuilt();
                // Bunker 0 is also recorded in the world state, and isBuilt accepts either record.
                if (bunker.index() == 0) {
                    world.state().setBunkerBuilt(true);
                }
                built = true;
            }

            if (built) {
                // The boss ticks every game tick, the gates only every GATE_INTERVAL.
                BunkerBoss.tick(level, bunker, progress);
                if (now % GATE_INTERVAL == 0) {
                    BunkerGates.tick(level, bunker, progress);
                }
            }
        }

        if (now % CHECK_INTERVAL == 0) {
            giveCompasses(level, world);
        }
    }

    /** Bunker 0 also counts as built when the world state says so. */
    public static boolean isBuilt(MazeWorld world, BunkerSite bunker, BunkerProgress progress) {
        return progress.isBuilt() || (bunker.index() == 0 && world.state().isBunkerBuilt());
    }

    /**
     * Whether {@code pos} lies in the complex or in a built bunker that has not been unlocked yet.
     */
    public static boolean isProtected(ServerLevel level, BlockPos pos) {
        // Outside the maze dimension, or with no maze world or bunker at pos, nothing is
        // protected. Unlocking a bunker lifts its protection.
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return false;
        }
        if (ComplexGate.isProtected(level, pos)) {
            return true;
        }
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return false;
        }
        BunkerSite bunker = BunkerSite.at(world, pos);
        if (bunker == null) {
            return false;
        }
        BunkerProgress progress = BunkerProgress.get(level, bunker.index());
        return isBuilt(world, bunker, progress) && !progress.isUnlocked();
    }

    public static void onDeath(LivingDeathEvent event) {
        BunkerBoss.onDeath(event);
    }

    public static void onLeverUse(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }
        BlockPos pos = event.getPos();
        if (!level.getBlockState(pos).is(Blocks.LEVER)) {
            return;
        }
        MazeWorld world = MazeChunkGenerator.find(level);
        if (world == null) {
            return;
        }
        BunkerSite bunker = null;
        // No break, so if several sites share this lever position the last one wins.
        for (BunkerSite candidate : BunkerSite.all(world)) {
            if (pos.equals(candidate.lever())) {
                bunker = candidate;
            }
        }
        if (bunker == null) {
            return;
        }

        // Cancelled only for bunker levers, so the lever itself is not toggled. Other levers
        // behave normally.
        event.setCanceled(true);
        BunkerProgress progress = BunkerProgress.get(level, bunker.index());
        // The unlock and its message happen once. The sound, advancement and core check run on
        // every use, and giveCore's tags stop duplicates.
        if (!progress.isUnlocked()) {
            progress.unlock();
            player.displayClientMessage(Component.translatable("message.maze_escape.bunker_unlocked")
                    .withStyle(ChatFormatting.GOLD), false);
        }
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0f, 1.2f);
        MazeAdvancements.award(player, ADVANCEMENT);
        giveCore(world, player, bunker.index());

        if (player.isShiftKeyDown()) {
            // Sneaking while using the lever sends the player home.
            MazePlayers.leave(player);
            player.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable("title.maze_escape.home")));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable("subtitle.maze_escape.home")));
        } else {
            player.displayClientMessage(Component.translatable("message.maze_escape.bunker_home_hint")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /** The 1-based bunker number stored on an access core, or 0 if there is none. */
    public static int coreIndex(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // getInt yields 0 for a missing key, which is why cores store index + 1.
        return data == null ? 0 : data.copyTag().getInt(CORE_TAG);
    }

    /**
     * Gives the access core of bunker {@code index} once per generation, and the
     * complex compass once per generation.
     */
    private static void giveCore(MazeWorld world, ServerPlayer player, int index) {
        // Putting the generation in the tag lets each new generation hand out a fresh core and
        // compass. Generation 3, bunker 2 gives "maze_escape.core_3_2".
        String generation = String.valueOf(MazeGeneration.current());
        String gave = CORE_GIVEN + generation + "_" + index;
        if (!player.getTags().contains(gave)) {
            ItemStack core = new ItemStack(Items.NETHER_STAR);
            CompoundTag tag = new CompoundTag();
            tag.putInt(CORE_TAG, index + 1);
            core.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            // Numbered by bunker.
            core.set(DataComponents.ITEM_NAME,
                    Component.translatable("item.maze_escape.access_core", index + 1));
            core.set(DataComponents.LORE, new ItemLore(List.of(
                    Component.translatable("lore.maze_escape.access_core")
                            .withStyle((UnaryOperator<Style>) style -> style.withItalic(false).withColor(ChatFormatting.GRAY)))));
            // Cores never stack with each other.
            core.set(DataComponents.MAX_STACK_SIZE, 1);
            give(player, core);
            player.addTag(gave);
            player.displayClientMessage(Component.translatable("message.maze_escape.access_core", index + 1)
                    .withStyle(ChatFormatting.AQUA), false);
        }

        String navGave = COMPLEX_COMPASS + generation;
        if (!player.getTags().contains(navGave)) {
            give(player, MazeCompasses.complex(world, ComplexSite.of(world)));
            player.addTag(navGave);
        }
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // Whatever does not fit in the inventory is dropped at the player, so the item is never
        // lost and the tag can be set right after.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    private static boolean isPlayerNear(ServerLevel level, BunkerSite bunker) {
        // Compared squared and only on x and z: 200 blocks becomes 40000.
        double range = BUILD_RANGE * BUILD_RANGE;
        for (ServerPlayer player : level.players()) {
            if (bunker.distanceSquared(player.getX(), player.getZ()) <= range) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives every non-spectator player in the desert zone the compass to bunker 0,
     * once per generation.
     */
    private static void giveCompasses(ServerLevel level, MazeWorld world) {
        String generation = String.valueOf(MazeGeneration.current());
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || !MazeZones.isDesert(world, player.getBlockX(), player.getBlockZ())) {
                continue;
            }
            // This is the same tag revealNext uses for bunker 0, so a compass handed out here
            // counts as already revealed there.
            String tag = compassTag(generation, 0);
            if (!player.getTags().contains(tag)) {
                give(player, MazeCompasses.bunker(BunkerSite.of(world, 0)));
                player.addTag(tag);
            }
        }
    }

    /**
     * Gives the compass to the first bunker the player has no compass for yet in this generation.
     *
     * @return the index of the bunker that is now revealed, or -1 once they hold
     *         compasses to every bunker.
     */
    public static int revealNext(MazeWorld world, ServerPlayer player) {
        String generation = String.valueOf(MazeGeneration.current());
        // Bunkers are revealed in the order BunkerSite.all returns them. Returns -1 only when
        // every bunker's tag is already present.
        for (BunkerSite bunker : BunkerSite.all(world)) {
            String tag = compassTag(generation, bunker.index());
            if (!player.getTags().contains(tag)) {
                give(player, MazeCompasses.bunker(bunker));
                player.addTag(tag);
                return bunker.index();
            }
        }
        return -1;
    }

    private static String compassTag(String generation, int index) {
        // Bunker 0 uses the bare tag without an index suffix.
        return index == 0 ? COMPASS_TAG + generation : COMPASS_TAG + generation + "_" + index;
    }
}
