/*
 * Tests heat from the sun, shade, worn protection, cooling items, the desert horde and the LSO
 * compat layer against one shared game. Before each test the player is reset in the open desert
 * east of the first depot, in survival, at full health, with no effects and a bare head. Day is
 * forced if it is night, and the clock is advanced to the next multiple of 20 ticks. Heat rules
 * therefore work in whole seconds, so a 40-tick wait is two heat steps. Heat is read and set
 * through ScorchHeat, and messages and advancements are checked in the server output.
 */
package net.talrizo.maze_escape.scorch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.talrizo.maze_escape.TestGame;
import net.talrizo.maze_escape.api.ScorchHeat;
import net.talrizo.maze_escape.compat.LsoCompat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScorchDangersTest {
    static TestGame game;
    static BlockPos open;

    @BeforeAll
    static void start() {
        game = TestGame.start();
        game.run("/mazeescape enter");
        BlockPos depot = ScorchSites.depots(game.world()).get(0);
        open = game.maze().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, depot.offset(12, 0, 0));
    }

    @BeforeEach
    void intoTheOpenDesertByDay() {
        ServerPlayer player = game.player();
        player.setGameMode(GameType.SURVIVAL);
        player.teleportTo(game.maze(), open.getX() + 0.5, open.getY(), open.getZ() + 0.5, 0, 0);
        player.setHealth(player.getMaxHealth());
        player.removeAllEffects();
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        if (game.world().state().isNight()) {
            game.run("/mazeescape day");
        }
        // At game time 1234 the remainder is 14, so it ticks 6 to reach 1240. When the remainder
        // is 0 it ticks a full 20.
        game.tick((int) (20 - game.maze().getGameTime() % 20)); // to the start of a second
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** The sun heats a player up stage by stage, with effects and damage; a drink cools them down. */
    @Test
    void heatRisesInTheSunAndADrinkCoolsIt() {
        ServerPlayer player = game.player();
        ScorchHeat.set(player, 0);
        game.tick(40);
        // Two seconds in the sun starting from 0 give 2, one point a second.
        assertEquals(2F, ScorchHeat.get(player));

        // One second lifts 239.5 to 240.5, crossing the first stage at 240, which shows the
        // warning and applies hunger.
        ScorchHeat.set(player, 240 - 0.5F);
        int before = game.server.output().size();
        game.tick(20);
        List<String> shown = game.server.output().subList(before, game.server.output().size());
        assertTrue(shown.contains("[actionbar] The heat is rising. Find shade or drink something."), shown.toString());
        assertTrue(player.hasEffect(MobEffects.HUNGER));

        ScorchHeat.set(player, 600);
        game.tick(80);
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && player.hasEffect(MobEffects.WEAKNESS));
        // 80 ticks at 600 heat is four seconds, and the check expects exactly one point of damage
        // with slowness and weakness.
        assertEquals(player.getMaxHealth() - 1, player.getHealth(), "one point of damage every fourth second");

        ItemStack water = new ItemStack(Items.POTION);
        water.set(DataComponents.POTION_CONTENTS, new PotionContents(Potions.WATER));
        player.setItemInHand(InteractionHand.MAIN_HAND, water);
        // Starts drinking, and the heat is read before completeUsingItem so that its drop can be
        // compared to 250.
        player.gameMode.useItem(player, player.level(), water, InteractionHand.MAIN_HAND);
        float hot = ScorchHeat.get(player);
        before = game.server.output().size();
        player.completeUsingItem();
        assertEquals(hot - 250, ScorchHeat.get(player));
        assertTrue(game.server.output().subList(before, game.server.output().size())
                .contains("[advancement] Player has made the advancement [Cool Head]"));
    }

    /** Worn protection, shade and creative mode shape the heat; items cool by their tier. */
    @Test
    void protectionShadeAndCreativeShapeTheHeat() {
        ServerPlayer player = game.player();
        ServerLevel level = game.maze();
        ScorchHeat.set(player, 10);
        player.setItemSlot(EquipmentSlot.HEAD, vanilla("leather_helmet"));
        game.tick(40);
        // 10 rises to 11.5 over two seconds, which is 0.75 a second.
        assertEquals(11.5F, ScorchHeat.get(player), "resistant: three quarters of the heat");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NETHERITE_HELMET));
        game.tick(40);
        assertEquals(11.5F, ScorchHeat.get(player), "immune");

        // A block five above gives shade for two seconds, taking 11.5 down by 6 to 5.5. It is
        // removed before the check, and the removal adds no ticks.
        level.setBlock(open.above(5), Blocks.STONE.defaultBlockState(), 3);
        game.tick(40);
        level.setBlock(open.above(5), Blocks.AIR.defaultBlockState(), 3);
        assertEquals(5.5F, ScorchHeat.get(player), "shade cools by three a second");

        // One second in creative mode brings the heat down to 0.
        player.setGameMode(GameType.CREATIVE);
        game.tick(20);
        assertEquals(0F, ScorchHeat.get(player));

        List<ItemStack> food = List.of(new ItemStack(Items.POTION), vanilla("melon_slice"),
                new ItemStack(Items.MILK_BUCKET), vanilla("apple"), vanilla("bread"));
        // Cooling values by item, with bread giving none.
        assertEquals(List.of(150, 150, 250, 60, 0), food.stream().map(ScorchHeat::cooling).toList());
    }

    /**
     * Looks the item up by its id in the default minecraft namespace.
     */
    private static ItemStack vanilla(String name) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(name)));
    }

    /** A horde comes for a player in the deep desert; who lives through the night there is awarded. */
    @Test
    void deepDesertHordeAndNightwalker() {
        ServerPlayer player = game.player();
        ServerLevel level = game.maze();
        List<Monster> horde = List.of();
        for (int attempt = 0; attempt < 20 && horde.isEmpty(); attempt++) {
            // Ticks to one tick before the next multiple of 600. At time 1250 it ticks 549 to
            // reach 1799. It then clears monsters within 60 blocks, seeds the random with the
            // attempt number, and takes the single tick across the boundary. It tries up to 20
            // seeds until a monster appears within 40 blocks.
            game.tick((int) (599 - level.getGameTime() % 600));
            level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(60)).forEach(Monster::discard);
            level.random.setSeed(attempt);
            game.tick(1);
            horde = level.getEntitiesOfClass(Monster.class, player.getBoundingBox().inflate(40));
        }
        // A horde has one to four monsters, each targeting the player from more than 15 blocks
        // away.
        assertTrue(horde.size() >= 1 && horde.size() <= 4, horde.toString());
        for (Monster monster : horde) {
            assertSame(player, monster.getTarget());
            assertTrue(monster.distanceTo(player) > 15, "spawned at a distance");
        }

        game.run("/mazeescape night");
        game.tick(40);
        int before = game.server.output().size();
        // Forcing day after 40 ticks of night in the desert counts as surviving the night and
        // grants Nightwalker.
        game.run("/mazeescape day");
        game.tick(40);
        assertTrue(game.server.output().subList(before, game.server.output().size())
                .contains("[advancement] Player has made the advancement [Nightwalker]"));
    }

    /** Without the other mod, the compat layer answers false and leaves everything as it was. */
    @Test
    void lsoAbsentAnswersFalse() {
        assertFalse(LsoCompat.isLoaded());
        assertNull(LsoCompat.plants());
        assertFalse(LsoCompat.isLsoItem(new ItemStack(Items.POTION)));
    }
}
