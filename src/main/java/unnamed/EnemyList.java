package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemies: they come in from the right, on the ground or in the air, and cost a life on touch.
 */
final class EnemyList {

    static GameObject[] enemies = GameObject.pool(6);
    private static Image image;
    /** Frames until the next enemy comes in. */
    private static int nextEnemy = 60;

    /**
     * Loads the enemy image if not loaded
     */
    static void init() {
        if (image == null) {
            image = MainCanvas.loadImage(5, "0");
        }
    }

    /**
     * Brings enemies in, moves them a little faster than the field and lets them hit the hero
     */
    static void update() {
        if (--nextEnemy <= 0) {
            int y = GameObject.random.nextInt(2) == 0 ? GameField.GROUND_Y - 24 : GameField.GROUND_Y - 90;
            GameObject.spawn(enemies, 0, 0, 240, y, 24, 24);
            nextEnemy = 40 + GameObject.random.nextInt(60);
        }
        GameObject hero = PlayerList.players[0];
        for (int i = 0; i < enemies.length; i++) {
            GameObject enemy = enemies[i];
            enemy.scroll(MainCanvas.world.speed + 2);
            if (enemy.touches(hero)) {
                PlayerList.destroy(enemy);
                hero.hit();
            }
        }
    }

    /**
     * Draws the enemies
     */
    static void draw(Graphics g) {
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].draw(g, image);
        }
    }
}
