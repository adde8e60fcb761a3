// Stand-in for Minecraft's EntityType (the game can't be had here): the vanilla types maze_escape names, each with its
// size, base health/attack and a factory; they register into BuiltInRegistries.ENTITY_TYPE. Monsters without their
// own stand-in class are plain Monster instances told apart by their type.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Registers each vanilla type with its size and a factory, and also keeps base max health and
 * attack damage on the type itself, where the game holds them in a separate attribute-defaults
 * table.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Monster> BLAZE = monster("blaze", 0.6f, 1.8f, 20, 6);
    public static final EntityType<Monster> BOGGED = monster("bogged", 0.6f, 1.99f, 16, 2);
    public static final EntityType<Monster> BREEZE = monster("breeze", 0.6f, 1.77f, 30, 1);
    public static final EntityType<Mob> CAT = register("cat", (t, l) -> new Mob(t, l) { }, 0.6f, 0.7f, 10, 3);
    public static final EntityType<Monster> CAVE_SPIDER = monster("cave_spider", 0.7f, 0.5f, 12, 2);
    public static final EntityType<AbstractIllager> EVOKER = illager("evoker", 24, 1);
    public static final EntityType<Husk> HUSK = register("husk", Husk::new, 0.6f, 1.95f, 20, 3);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4f, 2.7f, 100, 15);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25f, 0.25f, 0, 0);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5f, 0.5f, 0, 0);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0f, 0f, 0, 0);
    public static final EntityType<ThrownEnderpearl> ENDER_PEARL = register("ender_pearl", ThrownEnderpearl::new, 0.25f, 0.25f, 0, 0);
    public static final EntityType<AbstractIllager> PILLAGER = illager("pillager", 24, 5);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6f, 1.8f, 20, 1);
    public static final EntityType<Monster> RAVAGER = monster("ravager", 1.95f, 2.2f, 100, 12);
    public static final EntityType<Monster> SKELETON = monster("skeleton", 0.6f, 1.99f, 20, 2);
    public static final EntityType<Monster> SPIDER = monster("spider", 1.4f, 0.9f, 16, 2);
    public static final EntityType<Monster> STRAY = monster("stray", 0.6f, 1.99f, 20, 2);
    public static final EntityType<Monster> VEX = monster("vex", 0.4f, 0.8f, 14, 4);
    public static final EntityType<Mob> VILLAGER = register("villager", (t, l) -> new Mob(t, l) { }, 0.6f, 1.95f, 20, 1);
    public static final EntityType<AbstractIllager> VINDICATOR = illager("vindicator", 24, 5);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9f, 2.9f, 500, 30);
    public static final EntityType<Monster> WITCH = monster("witch", 0.6f, 1.95f, 26, 2);
    public static final EntityType<Monster> ZOMBIE = monster("zombie", 0.6f, 1.95f, 20, 3);
    public static final EntityType<Monster> ZOMBIE_VILLAGER = monster("zombie_villager", 0.6f, 1.95f, 20, 3);

    private final EntityFactory<T> factory;
    private final float width, height;
    private final Map<Holder<Attribute>, Double> defaults = new HashMap<>();
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float width,
                                                             float height, double health, double attack) {
        EntityType<T> type = new EntityType<>(factory, width, height);
        type.descriptionId = "entity.minecraft." + name;
        // Only types given health get base attributes, so an item, arrow, lightning bolt or pearl
        // reads each attribute's own default.
        if (health > 0) {
            type.defaults.put(Attributes.MAX_HEALTH, health);
            type.defaults.put(Attributes.ATTACK_DAMAGE, attack);
        }
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }

    private static EntityType<Monster> monster(String name, float width, float height, double health, double attack) {
        return register(name, (t, l) -> new Monster(t, l) { }, width, height, health, attack);
    }

    private static EntityType<AbstractIllager> illager(String name, double health, double attack) {
        return register(name, (t, l) -> new AbstractIllager(t, l) { }, 0.6f, 1.95f, health, attack);
    }

    /** A new entity of this type in the level (not yet added to it), or null for types that can't be made so. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public AABB getSpawnAABB(double x, double y, double z) {
        float w = width / 2.0f;
        return new AABB(x - w, y, z - w, x + w, y + height, z + w);
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    /** Base value of an attribute for entities of this type. */
    public double defaultAttribute(Holder<Attribute> attribute, double fallback) {
        return defaults.getOrDefault(attribute, fallback);
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
            descriptionId = id == null ? "entity.unknown" : "entity." + id.getNamespace() + "." + id.getPath();
        }
        return descriptionId;
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
