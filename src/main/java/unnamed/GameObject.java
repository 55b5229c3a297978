package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One pooled object of the play: the hero or a shot, an enemy, a bonus, an obstacle or an effect.
 */
final class GameObject {

    /** Shared by the parts of the play that place things at random. */
    static final Random random = new Random();
    /** Frames the hero is safe after losing a life. */
    private static final int SAFE_FRAMES = 30;

    boolean active;
    int x;
    int y;
    int width;
    int height;
    /** The kind within its list: the bonus kind, the obstacle kind, the effect kind. */
    int type;
    /** Frames counted by a timed state: the hero's safe time, an effect's age, the flight left. */
    int timer;
    /** Vertical speed, px per frame. */
    int vy;
    /** For the hero: the top of the ground under it, set by the field each frame. */
    int ground;
    /** For the hero: the play key waiting for the next frame (5 or 7), 0 for none. */
    int order;
    /** For a shot: the enemy it flies to. */
    GameObject target;

    /**
     * Makes a pool of inactive objects
     */
    static GameObject[] pool(int size) {
        GameObject[] objects = new GameObject[size];
        for (int i = 0; i < size; i++) {
            objects[i] = new GameObject();
        }
        return objects;
    }

    /**
     * Places a free object of the pool (from index first on) and returns it, or null when none is free
     */
    static GameObject spawn(GameObject[] pool, int first, int type, int x, int y, int width, int height) {
        for (int i = first; i < pool.length; i++) {
            GameObject o = pool[i];
            if (!o.active) {
                o.active = true;
                o.type = type;
                o.x = x;
                o.y = y;
                o.width = width;
                o.height = height;
                o.timer = 0;
                o.vy = 0;
                o.target = null;
                return o;
            }
        }
        return null;
    }

    /**
     * Whether both are active and their rectangles overlap
     */
    boolean touches(GameObject other) {
        return active && other.active && x < other.x + other.width && other.x < x + width
                && y < other.y + other.height && other.y < y + height;
    }

    /**
     * Moves left by dx and drops out once past the left edge
     */
    void scroll(int dx) {
        x -= dx;
        if (x + width < 0) {
            active = false;
        }
    }

    /**
     * Costs the hero a life unless it is still safe from the last one; at no lives the game ends
     */
    void hit() {
        if (timer > 0) {
            return;
        }
        timer = SAFE_FRAMES;
        // The double score bonus lasts until the next life lost.
        PlayerList.doubleScore = false;
        if (--MainCanvas.lives <= 0) {
            MainCanvas.setMainState((byte) 15);
        }
    }

    /**
     * Draws the image at the object's place when active
     */
    void draw(Graphics g, Image image) {
        if (active) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
