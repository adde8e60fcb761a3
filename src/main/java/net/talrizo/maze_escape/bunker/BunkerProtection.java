/*
 * Event handlers that stop changes and teleports in areas Bunker.isProtected reports as protected.
 * Breaking and placing are cancelled there unless the block is a torch or lantern variant, and
 * creative players are exempt. Explosions still happen but lose protected positions from their
 * block list. Ender pearl and chorus fruit teleports are cancelled when either the start or the
 * destination is protected. Each handler returns early outside a ServerLevel.
 */
package net.talrizo.maze_escape.bunker;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class BunkerProtection {
    private BunkerProtection() {
    }

    public static void onBreak(BlockEvent.BreakEvent event) {
        // Creative players may break anything.
        if (!(event.getLevel() instanceof ServerLevel level) || event.getPlayer().isCreative()) {
            return;
        }
        if (Bunker.isProtected(level, event.getPos()) && !isLight(event.getState())) {
            event.setCanceled(true);
        }
    }

    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only creative players are exempt; placements by other entities are still checked.
        if (event.getEntity() instanceof Player player && player.isCreative()) {
            return;
        }
        if (Bunker.isProtected(level, event.getPos()) && !isLight(event.getPlacedBlock())) {
            event.setCanceled(true);
        }
    }

    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only the block list is filtered, so the explosion's other effects are left alone.
        event.getAffectedBlocks().removeIf(pos -> Bunker.isProtected(level, pos));
    }

    public static void onEnderPearl(EntityTeleportEvent.EnderPearl event) {
        if (!(event.getPlayer().level() instanceof ServerLevel level)) {
            return;
        }
        // containing floors the target coordinates to the block that holds them.
        BlockPos target = BlockPos.containing(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        if (Bunker.isProtected(level, event.getPlayer().blockPosition()) || Bunker.isProtected(level, target)) {
            event.setCanceled(true);
        }
    }

    public static void onChorusFruit(EntityTeleportEvent.ChorusFruit event) {
        if (!(event.getEntityLiving().level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos target = BlockPos.containing(event.getTargetX(), event.getTargetY(), event.getTargetZ());
        if (Bunker.isProtected(level, event.getEntityLiving().blockPosition())
                || Bunker.isProtected(level, target)) {
            event.setCanceled(true);
        }
    }

    /**
     * Torches, wall torches, their soul forms and both lanterns may be placed or broken inside
     * protected areas.
     */
    private static boolean isLight(BlockState state) {
        return state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH) || state.is(Blocks.SOUL_TORCH)
                || state.is(Blocks.SOUL_WALL_TORCH) || state.is(Blocks.LANTERN) || state.is(Blocks.SOUL_LANTERN);
    }
}
