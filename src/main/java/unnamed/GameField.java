package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ground the hero runs on: it scrolls left ever faster and brings gaps and blocks to jump over.
 */
final class GameField {

    /** Top of the ground band. */
    static final int GROUND_Y = 256;
    /** Height of the ground band; the lives counter sits below it. */
    private static final int GROUND_HEIGHT = 24;
    /** Kinds of obstacle. */
    private static final int GAP = 0;
    private static final int BLOCK = 1;
    private static final int START_SPEED = 4;
    private static final int MAX_SPEED = 9;
    /** Distance scrolled in this game, in px. */
    static int offset;
    /** [0] the ground tile, [1] the block. */
    private static Image[] images = new Image[2];
    /** Scroll per frame, in px. */
    int speed;
    private GameObject[] obstacles = GameObject.pool(6);
    /** The offset at which the next obstacle comes in. */
    private int nextObstacle;

    /**
     * Loads the level's ground and block images into empty slots
     */
    static void init(int level) {
        if (images[0] == null) {
            images[0] = MainCanvas.loadImage(4, "ground" + level);
            images[1] = MainCanvas.loadImage(4, "block" + level);
        }
    }

    /**
     * Starts a fresh run: no obstacles, start speed
     */
    void reset() {
        speed = START_SPEED;
        nextObstacle = 300;
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i].active = false;
        }
    }

    /**
     * Scrolls, speeds up with distance, brings new obstacles and tells the hero what is under it
     */
    void update() {
        offset += speed;
        speed = Math.min(MAX_SPEED, START_SPEED + offset / 2500);
        if (offset >= nextObstacle) {
            if (GameObject.random.nextInt(2) == GAP) {
                GameObject.spawn(obstacles, 0, GAP, 240, GROUND_Y, 40 + GameObject.random.nextInt(24), GROUND_HEIGHT);
            } else {
                GameObject.spawn(obstacles, 0, BLOCK, 240, GROUND_Y - 28, 20, 28);
            }
            nextObstacle = offset + 160 + GameObject.random.nextInt(160);
        }
        GameObject hero = PlayerList.players[0];
        hero.ground = GROUND_Y;
        int feet = hero.x + hero.width / 2;
        for (int i = 0; i < obstacles.length; i++) {
            GameObject o = obstacles[i];
            o.scroll(speed);
            if (!o.active) {
                continue;
            }
            if (o.type == GAP && feet > o.x && feet < o.x + o.width) {
                hero.ground = 400;
            } else if (o.type == BLOCK && o.touches(hero)) {
                hero.hit();
            }
        }
    }

    /**
     * Takes the play keys: 5 jumps, flips or flies, 0 (index 7) attacks; the -6 soft key only pauses
     */
    void handleKey(int pressed, int held) {
        if (pressed == 5 && MainCanvas.lastKey != -6 || pressed == 7) {
            PlayerList.players[0].order = pressed;
        }
    }

    /**
     * Draws the ground band with its gaps, and the blocks
     */
    void draw(Graphics g) {
        for (int x = -(offset % 40); x < 240; x += 40) {
            g.drawImage(images[0], x, GROUND_Y, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0);
        for (int i = 0; i < obstacles.length; i++) {
            GameObject o = obstacles[i];
            if (o.active && o.type == GAP) {
                g.fillRect(o.x, o.y, o.width, o.height);
            } else {
                o.draw(g, images[1]);
            }
        }
    }
}
