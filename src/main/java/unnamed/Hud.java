package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The background under the whole game: it scrolls at half the field's speed, and a new game opens
 * with the controls tip over it.
 */
final class Hud {

    /** Frames the tip stays at the start of a game. */
    private static final int TIP_FRAMES = 60;
    /** Scroll of the background, 0..239. */
    static int position;
    /** Frames since the game started; the hero's blinking and flipping count on it. */
    static int frame;
    /** [0] the background, [1] the controls tip. */
    private static Image[] images = new Image[2];
    private static int tipLeft;

    /**
     * Loads the background and the tip into empty slots
     */
    static void init() {
        if (images[0] == null) {
            images[0] = MainCanvas.loadImage(4, "sky");
            images[1] = MainCanvas.loadImage(10, "0");
        }
    }

    /**
     * Shows the tip again for a new game, or hides it
     */
    static void reset(boolean showTip) {
        tipLeft = showTip ? TIP_FRAMES : 0;
    }

    /**
     * Moves the background with the field and counts the frame
     */
    static void updateState() {
        position = (position + Math.max(1, MainCanvas.world.speed / 2)) % 240;
        frame++;
        if (tipLeft > 0) {
            tipLeft--;
        }
    }

    /**
     * Draws the background twice side by side, shifted by position, and the tip while it lasts
     */
    static void draw(Graphics g) {
        g.drawImage(images[0], -position, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(images[0], 240 - position, 0, Graphics.TOP | Graphics.LEFT);
        if (tipLeft > 0) {
            g.drawImage(images[1], 120, 80, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
