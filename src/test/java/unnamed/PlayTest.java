/*
 * Plays through the title menu with real key presses for the run, pause, game-over and ranking
 * flow, and calls the play routines directly for jumps, attacks, bonuses and lost lives. Each test
 * first reaches the title through Phone.title. stillGame keeps the canvas in state 12, so the hero
 * moves only in frames the test runs itself. order and frames run those frames through
 * PlayerList.applyPlayerLogic, one frame per call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {

    private GameObject hero;

    @Before
    public void title() throws Exception {
        Phone.title();
    }

    private static int score() throws Exception {
        return ((Integer) Phone.get("score")).intValue();
    }

    /**
     * Counts the entries of MainCanvas.rankings equal to the score, so a score ranked twice gives
     * 2 and an unranked one gives 0.
     */
    private static int ranked(int score) {
        int count = 0;
        for (int i = 0; i < MainCanvas.rankings.length; i++) {
            count += MainCanvas.rankings[i] == score ? 1 : 0;
        }
        return count;
    }

    /** Starts a new game from the title menu, as the player does. */
    private static void newGame() throws Exception {
        // Phone.title leaves selectedMenuIndex at 0, so 5 picks the first entry, and the game must
        // reach state 8 within five seconds.
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.await(8, 5000));
    }

    /** A fresh game that only the test moves: state 12 runs no play, and the hero stands on the ground. */
    private void stillGame() throws Exception {
        MainCanvas.setMainState((byte) 12);
        MainCanvas.loadGameResources();
        MainCanvas.resetGame();
        hero = PlayerList.players[0];
        hero.ground = GameField.GROUND_Y;
        // These 40 frames give the hero time to come to rest on that ground before the test acts.
        frames(40);
    }

    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            PlayerList.applyPlayerLogic();
        }
    }

    private static void order(int key) {
        // Sets one key as the hero's order and runs exactly one frame, so each call is a single
        // press seen by a single frame.
        PlayerList.players[0].order = key;
        PlayerList.applyPlayerLogic();
    }

    private GameObject enemyAt(int x, int y) {
        // Puts a 24-wide, 24-high enemy at (x, y) in the enemy pool and returns it, so the test
        // can check its active flag later.
        return GameObject.spawn(EnemyList.enemies, 0, 0, x, y, 24, 24);
    }

    @Test
    public void newGameStartsWithTenLivesAndFullEnergyAndScoresWhileItRuns() throws Exception {
        newGame();
        assertEquals(10, MainCanvas.lives);
        // 68 is full energy, the same width the energy bonus refills to.
        assertEquals(68, MainCanvas.energyWidth);
        Thread.sleep(500);
        // Half a second of running with no key must move the world and raise the score.
        assertTrue(MainCanvas.world.speed > 0 && score() > 0);
        assertTrue(GameField.offset > 0);
    }

    @Test
    public void runWithoutKeysEndsOnGameOverRankedOnceAndPlaysAgain() throws Exception {
        newGame();
        // With two lives left, the unsteered run must lose them and reach game over (state 15)
        // within 30 seconds.
        MainCanvas.lives = 2;
        assertTrue(Phone.await(15, 30000));
        int score = score();
        // The final score must be ranked exactly once.
        assertEquals(1, ranked(score));
        // Right soft key asks about the main menu; "no" comes back without ranking the game again.
        Phone.press(-7);
        assertEquals(11, Phone.state());
        Phone.press(-7);
        assertEquals(15, Phone.state());
        assertEquals(1, ranked(score));
        // -6 from game over plays again: state 8, lives back to 10 and a new score below the
        // ranked one.
        Phone.press(-6);
        assertEquals(8, Phone.state());
        assertEquals(10, MainCanvas.lives);
        assertTrue(score() < score);
    }

    @Test
    public void pauseMenuContinuesAndReturnsToTheTitle() throws Exception {
        newGame();
        // Lets the hero land first, where 5 would jump.
        Thread.sleep(1500);
        // -6 pauses into state 11, and 5 continues back to state 8.
        Phone.press(-6);
        assertEquals(11, Phone.state());
        Phone.press(Canvas.KEY_NUM5);
        assertEquals(8, Phone.state());
        // The soft key that paused is no jump.
        assertFalse(PlayerList.players[0].vy < 0);
        Phone.press(-6);
        // Up from the first entry wraps to the last, back to the main menu.
        Phone.press(-1);
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(-6);
        assertTrue(Phone.await(3, 5000));
    }

    @Test
    public void jumpThenFlipThenFlightEachWhileEnergyLasts() throws Exception {
        stillGame();
        // First 5 jumps at no cost (68), second flips for 10 (58), third starts flight for 20
        // (38).
        MainCanvas.energyWidth = 68;
        order(5);
        assertTrue(hero.vy < 0);
        assertEquals(68, MainCanvas.energyWidth);
        order(5);
        assertEquals(58, MainCanvas.energyWidth);
        order(5);
        assertTrue(PlayerList.active);
        assertEquals(38, MainCanvas.energyWidth);
        // Flight ends within 40 frames, and the next 40 bring the hero back onto the ground.
        frames(40);
        assertFalse(PlayerList.active);
        frames(40);
        assertEquals(GameField.GROUND_Y, hero.y + hero.height);
        // With only 5 energy, the second press takes neither flip nor flight, so energy stays at
        // 5.
        MainCanvas.energyWidth = 5;
        order(5);
        order(5);
        assertEquals(5, MainCanvas.energyWidth);
    }

    @Test
    public void attackShootsTheNearestEnemyAndTheBombClearsTheScreen() throws Exception {
        stillGame();
        // far sits at the hero's height, yet near at x 120 is the one that must be targeted.
        GameObject far = enemyAt(200, hero.y);
        GameObject near = enemyAt(120, 150);
        // Key 7 plus one frame must make players[1] aim at near.
        MainCanvas.world.handleKey(7, 0);
        PlayerList.applyPlayerLogic();
        assertSame(near, PlayerList.players[1].target);
        // Twenty updates let the shot remove near, leave far, and start effects[0].
        for (int i = 0; i < 20; i++) {
            PlayerList.updateAll();
        }
        assertFalse(near.active);
        assertTrue(far.active);
        assertTrue(EffectList.effects[0].active);
        enemyAt(100, 100);
        // With a bomb held, 7 spends it and every enemy slot, far included, goes inactive.
        MainCanvas.hasBomb = true;
        order(7);
        assertFalse(MainCanvas.hasBomb);
        for (int i = 0; i < EnemyList.enemies.length; i++) {
            assertFalse(EnemyList.enemies[i].active);
        }
    }

    @Test
    public void bonusesGiveEnergyDoubleScoreALifeAndTheBomb() throws Exception {
        stillGame();
        MainCanvas.energyWidth = 40;
        // Item types 0 to 3 land on the hero, and one update collects all four: energy 40 to 68,
        // double score, lives 10 to 11, the bomb.
        for (int type = 0; type < 4; type++) {
            GameObject.spawn(ItemList.items, 0, type, hero.x, hero.y, 16, 16);
        }
        ItemList.update();
        assertEquals(68, MainCanvas.energyWidth);
        assertTrue(PlayerList.doubleScore);
        assertEquals(11, MainCanvas.lives);
        assertTrue(MainCanvas.hasBomb);
    }

    @Test
    public void livesGoOnEnemiesAndGapsWithSafeTimeAndTheLastEndsTheGame() throws Exception {
        stillGame();
        PlayerList.doubleScore = true;
        // An enemy on the hero costs a life (10 to 9) and the double score.
        enemyAt(hero.x, hero.y);
        EnemyList.update();
        assertEquals(9, MainCanvas.lives);
        assertFalse(PlayerList.doubleScore);
        // A second hit right away costs nothing, during the safe time.
        enemyAt(hero.x, hero.y);
        EnemyList.update();
        assertEquals(9, MainCanvas.lives);
        // A zero timer lets the next loss count.
        hero.timer = 0;
        for (int i = 0; i < 40 && hero.active; i++) {
            // Ground 400 drops the hero through a gap until it goes inactive, costing one life (9
            // to 8).
            hero.ground = 400;
            PlayerList.applyPlayerLogic();
        }
        assertEquals(8, MainCanvas.lives);
        PlayerList.applyPlayerLogic();
        // One more frame brings the hero back, active and above the ground line.
        assertTrue(hero.active && hero.y < GameField.GROUND_Y);
        // With one life left, an enemy hit ends the game in state 15.
        MainCanvas.lives = 1;
        hero.timer = 0;
        enemyAt(hero.x, hero.y);
        EnemyList.update();
        assertEquals(15, Phone.state());
    }
}
