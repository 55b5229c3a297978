package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bonuses, picked up on touch: energy, double score, an extra life and the bomb.
 */
final class ItemList {

    private static final int ENERGY = 0;
    private static final int DOUBLE_SCORE = 1;
    private static final int LIFE = 2;
    private static final int BOMB = 3;
    static GameObject[] items = GameObject.pool(4);
    /** One image per kind, from /res/prop/. */
    private static Image[] images = new Image[4];
    /** Frames until the next bonus comes in. */
    private static int nextItem = 100;

    /**
     * Loads the bonus images into empty slots
     */
    static void init() {
        for (int i = 0; i < images.length; i++) {
            if (images[i] == null) {
                images[i] = MainCanvas.loadImage(6, "" + i);
            }
        }
    }

    /**
     * Brings bonuses in at a height a jump reaches, moves them with the field and gives the ones touched
     */
    static void update() {
        if (--nextItem <= 0) {
            GameObject.spawn(items, 0, GameObject.random.nextInt(4), 240, GameField.GROUND_Y - 70 - GameObject.random.nextInt(50), 16, 16);
            nextItem = 80 + GameObject.random.nextInt(120);
        }
        GameObject hero = PlayerList.players[0];
        for (int i = 0; i < items.length; i++) {
            GameObject item = items[i];
            item.scroll(MainCanvas.world.speed);
            if (!item.touches(hero)) {
                continue;
            }
            item.active = false;
            switch (item.type) {
                case ENERGY:
                    MainCanvas.energyWidth = Math.min(68, MainCanvas.energyWidth + 34);
                    break;
                case DOUBLE_SCORE:
                    PlayerList.doubleScore = true;
                    break;
                case LIFE:
                    MainCanvas.lives++;
                    break;
                case BOMB:
                    MainCanvas.hasBomb = true;
                    break;
            }
            GameObject.spawn(EffectList.effects, 0, 1, item.x + 8, item.y + 8, 0, 0);
        }
    }

    /**
     * Draws the bonuses
     */
    static void draw(Graphics g) {
        for (int i = 0; i < items.length; i++) {
            items[i].draw(g, images[items[i].type]);
        }
    }
}
