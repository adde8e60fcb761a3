// Stand-in for Minecraft's IronGolem (the game can't be had here): only what maze_escape uses; no AI.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class IronGolem extends Mob {
    private boolean playerCreated;
    private UUID angerTarget;
    private int angerTime;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    public void setPlayerCreated(boolean playerCreated) { this.playerCreated = playerCreated; }
    public void setPersistentAngerTarget(UUID target) { angerTarget = target; }
    public void setRemainingPersistentAngerTime(int time) { angerTime = time; }
}
