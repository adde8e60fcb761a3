// Stand-in for Minecraft's BlockStateProperties (the game can't be had here): the shared property instances blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.trialspawner.TrialSpawnerState;

/**
 * Holds only a subset of the game's shared properties; names, value ranges and value orders match
 * the game's for the ones present.
 */
public class BlockStateProperties {
    public static final BooleanProperty UP = BooleanProperty.create("up"), DOWN = BooleanProperty.create("down"),
            NORTH = BooleanProperty.create("north"), EAST = BooleanProperty.create("east"),
            SOUTH = BooleanProperty.create("south"), WEST = BooleanProperty.create("west"),
            WATERLOGGED = BooleanProperty.create("waterlogged"), LIT = BooleanProperty.create("lit"),
            POWERED = BooleanProperty.create("powered"), OPEN = BooleanProperty.create("open"),
            OCCUPIED = BooleanProperty.create("occupied"), HANGING = BooleanProperty.create("hanging"),
            PERSISTENT = BooleanProperty.create("persistent"), SNOWY = BooleanProperty.create("snowy"),
            HAS_BOOK = BooleanProperty.create("has_book"), SIGNAL_FIRE = BooleanProperty.create("signal_fire"),
            OMINOUS = BooleanProperty.create("ominous"), INVERTED = BooleanProperty.create("inverted"),
            BLOOM = BooleanProperty.create("bloom"),
            CRACKED = BooleanProperty.create("cracked");
    public static final IntegerProperty AGE_1 = IntegerProperty.create("age", 0, 1), AGE_2 = IntegerProperty.create("age", 0, 2),
            AGE_3 = IntegerProperty.create("age", 0, 3), AGE_7 = IntegerProperty.create("age", 0, 7),
            AGE_15 = IntegerProperty.create("age", 0, 15), MOISTURE = IntegerProperty.create("moisture", 0, 7),
            CANDLES = IntegerProperty.create("candles", 1, 4), LEVEL_CAULDRON = IntegerProperty.create("level", 1, 3),
            LAYERS = IntegerProperty.create("layers", 1, 8), DISTANCE = IntegerProperty.create("distance", 1, 7),
            ROTATION_16 = IntegerProperty.create("rotation", 0, 15), STAGE = IntegerProperty.create("stage", 0, 1),
            POWER = IntegerProperty.create("power", 0, 15), LEVEL = IntegerProperty.create("level", 0, 15),
            LEVEL_COMPOSTER = IntegerProperty.create("level", 0, 8), FLOWER_AMOUNT = IntegerProperty.create("flower_amount", 1, 4),
            DUSTED = IntegerProperty.create("dusted", 0, 3);
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.NORTH, Direction.EAST,
            Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN);
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing", Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final DirectionProperty VERTICAL_DIRECTION = DirectionProperty.create("vertical_direction", Direction.UP, Direction.DOWN);
    public static final EnumProperty<Direction.Axis> AXIS = EnumProperty.create("axis", Direction.Axis.class);
    public static final EnumProperty<AttachFace> ATTACH_FACE = EnumProperty.create("face", AttachFace.class);
    public static final EnumProperty<BedPart> BED_PART = EnumProperty.create("part", BedPart.class);
    public static final EnumProperty<DoubleBlockHalf> DOUBLE_BLOCK_HALF = EnumProperty.create("half", DoubleBlockHalf.class);
    public static final EnumProperty<Half> HALF = EnumProperty.create("half", Half.class);
    public static final EnumProperty<SlabType> SLAB_TYPE = EnumProperty.create("type", SlabType.class);
    public static final EnumProperty<StairsShape> STAIRS_SHAPE = EnumProperty.create("shape", StairsShape.class);
    public static final EnumProperty<DoorHingeSide> DOOR_HINGE = EnumProperty.create("hinge", DoorHingeSide.class);
    public static final EnumProperty<ChestType> CHEST_TYPE = EnumProperty.create("type", ChestType.class);
    public static final EnumProperty<RailShape> RAIL_SHAPE = EnumProperty.create("shape", RailShape.class);
    public static final EnumProperty<DripstoneThickness> DRIPSTONE_THICKNESS = EnumProperty.create("thickness", DripstoneThickness.class);
    public static final EnumProperty<BellAttachType> BELL_ATTACHMENT = EnumProperty.create("attachment", BellAttachType.class);
    public static final EnumProperty<WallSide> NORTH_WALL = EnumProperty.create("north", WallSide.class),
            EAST_WALL = EnumProperty.create("east", WallSide.class), SOUTH_WALL = EnumProperty.create("south", WallSide.class),
            WEST_WALL = EnumProperty.create("west", WallSide.class);
    public static final EnumProperty<TrialSpawnerState> TRIAL_SPAWNER_STATE = EnumProperty.create("trial_spawner_state", TrialSpawnerState.class);
}
