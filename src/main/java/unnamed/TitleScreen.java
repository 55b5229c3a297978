package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash of state 0: shown for two seconds, or until a key is pressed, then the sound question.
 */
final class TitleScreen {

    /** Frames the splash stays, at 20 frames a second. */
    private static final int SPLASH_FRAMES = 40;
    private static Image splash;
    private static int frame;

    /**
     * Loads the splash image from /res/prelude/
     */
    TitleScreen() {
        splash = MainCanvas.loadImage(13, "0");
    }

    /**
     * Counts the splash frames and hands over to the sound question
     */
    void update() {
        if (++frame >= SPLASH_FRAMES) {
            MainCanvas.setMainState((byte) 1);
        }
    }

    /**
     * Any key skips the splash
     */
    void handleKey(int key) {
        if (key != 0) {
            MainCanvas.setMainState((byte) 1);
        }
    }

    /**
     * Draws the splash centred on a white screen
     */
    static void draw(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(splash, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
}
