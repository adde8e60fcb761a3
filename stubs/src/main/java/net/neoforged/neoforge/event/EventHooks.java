// Stand-in for NeoForge's EventHooks (NeoForge can't be had here): the hooks the mod calls, posting their events.
package net.neoforged.neoforge.event;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public class EventHooks {
    /** Posts FinalizeSpawnEvent, then runs the mob's finalizeSpawn unless cancelled; a cancelled spawn is marked on the mob. */
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData spawnData) {
        FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(), mob.getZ(),
                difficulty, spawnType, spawnData));
        if (event.isCanceled()) {
            return spawnData;
        }
        if (event.isSpawnCancelled()) {
            mob.setSpawnCancelled(true);
            return spawnData;
        }
        return mob.finalizeSpawn(level, event.getDifficulty(), spawnType, event.getSpawnData());
    }
}
