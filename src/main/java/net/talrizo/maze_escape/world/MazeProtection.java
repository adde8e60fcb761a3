package net.talrizo.maze_escape.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.talrizo.maze_escape.maze.MazeWorld;
import net.talrizo.maze_escape.maze.shift.MazeShifter;

/**
 * What players are and are not allowed to do inside the maze.
 *
 * <h2>The paths are a border, not a suggestion</h2>
 * Breaking, placing, buckets, pistons and explosions are gated on the zone the
 * block is in: buildable zones can be altered, everything else is held. Players
 * in creative mode are exempt from the player checks.
 *
 * <h2>Mobs</h2>
 * Natural spawns are suppressed inside the glade and in safe rooms.
 */
public final class MazeProtection {
    /** Blocks that may be broken anywhere in the maze. */
    public static final TagKey<Block> MINABLE = TagKey.create(
            Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("maze_escape", "minable"));

    /** Height above which players outside the desert are brought back down. */
    private static final int CEILING_Y = 86;

    private MazeProtection() {}

    /** Outside buildable zones, only replaceable and minable blocks may be broken. */
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!isMaze(event.getLevel())) {
            return;
        }
        // A break with no player still goes through the zone checks.
        if (event.getPlayer() != null && event.getPlayer().isCreative()) {
            return;
        }

        MazeWorld world = world(event.getLevel());
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        // Replaceable blocks such as grass can be broken anywhere.
        if (MazeZones.isBuildable(world, pos) || state.canBeReplaced()) {
            return;
        }

        // Blocks in the minable tag break anywhere; the ore tracker is told so it can account for
        // the removal.
        if (state.is(MINABLE)) {
            // Not cancelled: the ore tracker is told about the break.
            if (world != null) {
                world.ores().onBroken(world, pos, state);
            }
            return;
        }

        event.setCanceled(true);
    }

    /** Blocks may only be placed in buildable zones, except in creative mode. */
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!isMaze(event.getLevel())) {
            return;
        }
        // Non-player entities are held to buildable zones too.
        if (event.getEntity() instanceof Player player && player.isCreative()) {
            return;
        }
        if (!MazeZones.isBuildable(world(event.getLevel()), event.getPos())) {
            event.setCanceled(true);
        }
    }

    /**
     * Filled buckets may only be emptied where either the clicked block or the
     * block it would pour into is buildable, except in creative mode.
     */
    public static void onBucket(PlayerInteractEvent.RightClickItem event) {
        Level level = event.getLevel();
        Player player = event.getEntity();
        if (!isMaze(level) || player.isCreative()) {
            return;
        }
        ItemStack stack = event.getItemStack();
        if (!(stack.getItem() instanceof BucketItem) || stack.is(Items.BUCKET)) {
            // Empty buckets cannot pour anything out.
            return;
        }

        // Trace where the bucket would pour.
        Vec3 eye = player.getEyePosition();
        // Mirrors the bucket's own reach. Fluids are ignored so the ray finds the block behind
        // water.
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        BlockHitResult hit = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // A miss pours nothing, so the use is allowed.
        if (hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        MazeWorld world = world(level);
        BlockPos clicked = hit.getBlockPos();
        // The fluid lands in the neighbour on the clicked face. Either block being buildable is
        // enough to allow the pour.
        BlockPos poured = clicked.relative(hit.getDirection());
        if (MazeZones.isBuildable(world, clicked) || MazeZones.isBuildable(world, poured)) {
            return;
        }

        event.setCanceled(true);
        // FAIL stops the item use instead of letting it fall through.
        event.setCancellationResult(InteractionResult.FAIL);
    }

    /** Explosions only destroy blocks in buildable zones. */
    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!isMaze(event.getLevel())) {
            return;
        }
        MazeWorld world = world(event.getLevel());
        // Only block damage is filtered; entities are still hurt.
        event.getAffectedBlocks().removeIf(pos -> !MazeZones.isBuildable(world, pos));
    }

    /** A piston may only work in buildable zones and only move blocks within them. */
    public static void onPiston(PistonEvent.Pre event) {
        if (!isMaze(event.getLevel())) {
            return;
        }
        MazeWorld world = world(event.getLevel());

        if (!MazeZones.isBuildable(world, event.getPos())) {
            event.setCanceled(true);
            return;
        }

        PistonStructureResolver resolver = event.getStructureHelper();
        // If the resolver cannot resolve, the piston cannot move anyway, so there is nothing to
        // check.
        if (resolver == null || !resolver.resolve()) {
            return;
        }

        // What moves must stay on the player's side, and what it would push into
        // must be too.
        Direction push = resolver.getPushDirection();
        for (BlockPos pos : resolver.getToPush()) {
            // Both each moved block and the cell it moves into must be buildable.
            if (!MazeZones.isBuildable(world, pos) || !MazeZones.isBuildable(world, pos.relative(push))) {
                event.setCanceled(true);
                return;
            }
        }
        // Blocks the push would break must also be buildable.
        for (BlockPos pos : resolver.getToDestroy()) {
            if (!MazeZones.isBuildable(world, pos)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /** Ender pearls and chorus fruit only teleport within the glade or within the desert. */
    public static void onEnderPearl(EntityTeleportEvent.EnderPearl event) {
        if (!allowTeleport(event.getEntity(), event.getTargetX(), event.getTargetZ())) {
            event.setCanceled(true);
        }
    }

    public static void onChorusFruit(EntityTeleportEvent.ChorusFruit event) {
        if (!allowTeleport(event.getEntity(), event.getTargetX(), event.getTargetZ())) {
            event.setCanceled(true);
        }
    }

    /** Ender chests cannot be opened in the maze, except in creative mode. */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!isMaze(event.getLevel()) || event.getEntity().isCreative()) {
            return;
        }
        if (!event.getLevel().getBlockState(event.getPos()).is(Blocks.ENDER_CHEST)) {
            return;
        }

        event.setCanceled(true);
        if (event.getEntity() instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("The ender chest does not open in the maze"), true);
        }
    }

    /** Natural spawns are cancelled inside the glade and in safe rooms. */
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        // Only natural spawns are affected; spawners, eggs and commands still work.
        if (event.getSpawnType() != MobSpawnType.NATURAL) {
            return;
        }
        ServerLevel level = event.getLevel().getLevel();
        if (!level.dimension().equals(MazeDimensions.MAZE_LEVEL)) {
            return;
        }

        // Flooring maps, for example, x = -0.5 to block -1 rather than 0.
        int x = Mth.floor(event.getX());
        int z = Mth.floor(event.getZ());
        // The glade test needs no world, but the safe-room test receives find's result, which may
        // be null.
        if (MazeZones.isGladeInterior(x, z) || MazeZones.isSafeRoom(MazeChunkGenerator.find(level), x, z)) {
            event.setSpawnCancelled(true);
        }
    }

    /**
     * Players who climb above the ceiling outside the desert stop gliding and are
     * moved to an open spot in the column below them.
     */
    public static void enforceBounds(ServerLevel level, MazeWorld world) {
        for (ServerPlayer player : level.players()) {
            // Only players strictly above the ceiling height are affected.
            if (player.isCreative() || player.isSpectator() || player.getY() <= CEILING_Y) {
                continue;
            }
            // The desert has no ceiling.
            if (MazeZones.isDesert(world, player.getBlockX(), player.getBlockZ())) {
                continue;
            }

            // Gliding is stopped before the move so the player does not keep flying above the
            // ceiling.
            player.stopFallFlying();
            BlockPos target = MazeShifter.findOpenColumn(level, world, player.getBlockX(), player.getBlockZ());
            // Without an open column, the player is left where they are.
            if (target != null) {
                player.teleportTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5);
            }
        }
    }

    /** Teleports within the glade interior or within the desert are allowed. */
    private static boolean allowTeleport(Entity entity, double targetX, double targetZ) {
        if (!isMaze(entity.level())) {
            return true;
        }
        if (entity instanceof Player player && player.isCreative()) {
            return true;
        }

        int fromX = entity.getBlockX();
        int fromZ = entity.getBlockZ();
        int toX = Mth.floor(targetX);
        int toZ = Mth.floor(targetZ);

        // Both ends must be in the same kind of zone; a jump from the glade into the desert is
        // refused. The start is the entity's current block.
        if (MazeZones.isGladeInterior(fromX, fromZ) && MazeZones.isGladeInterior(toX, toZ)) {
            return true;
        }
        MazeWorld world = world(entity.level());
        // world may be null here.
        return MazeZones.isDesert(world, fromX, fromZ) && MazeZones.isDesert(world, toX, toZ);
    }

    private static MazeWorld world(LevelAccessor level) {
        // Client levels, and any other non-server levels, have no maze.
        return level instanceof ServerLevel serverLevel ? MazeChunkGenerator.find(serverLevel) : null;
    }

    private static boolean isMaze(LevelAccessor level) {
        // Accessors that are not a Level, such as world-generation regions, count as outside the
        // maze.
        return level instanceof Level realLevel && realLevel.dimension().equals(MazeDimensions.MAZE_LEVEL);
    }
}
