package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Shared helpers of the menus: drawing, the menu cursor, text wrapping, sound effects and loading.
 */
final class Ui {

    /** When set, state 10 only shows the loading bar and loads nothing. */
    static boolean fastMode;
    /** Sound effects by name, each loaded at its first use. */
    private static Hashtable effects = new Hashtable();

    /**
     * Loads the game's resources and sets up a fresh game (state 10)
     */
    void loadResources() {
        MainCanvas.loadGameResources();
        MainCanvas.resetGame();
    }

    /**
     * Plays the named sound effect from /res/sound/ once, when sound is on
     */
    static void playSound(String name) {
        if (!SoundPlayer.enabled) {
            return;
        }
        try {
            Player effect = (Player) effects.get(name);
            if (effect == null) {
                effect = Manager.createPlayer(Ui.class.getResourceAsStream("/res/sound/" + name + ".mid"), "audio/midi");
                effect.realize();
                effects.put(name, effect);
            }
            VolumeControl control = (VolumeControl) effect.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(SoundPlayer.volume);
            }
            effect.setMediaTime(0);
            effect.start();
        } catch (Exception e) {
            System.out.println("playSound ex = " + e + " name = " + name);
        }
    }

    /**
     * Stops the named sound effect if it was played
     */
    static void stopSound(String name) {
        try {
            Player effect = (Player) effects.get(name);
            if (effect != null) {
                effect.stop();
            }
        } catch (Exception e) {
            System.out.println("stopSound ex = " + e + " name = " + name);
        }
    }

    /**
     * Draws the region of the image at srcX, srcY, width x height with its top-left corner at destX, destY
     */
    static void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY, Image image) {
        g.drawRegion(image, srcX, srcY, width, height, Sprite.TRANS_NONE, destX, destY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Steps the cursor towards min, wrapping to max
     */
    static int nextIndex(int min, int max, int index) {
        return index <= min ? max : index - 1;
    }

    /**
     * Steps the cursor towards max, wrapping to min
     */
    static int prevIndex(int min, int max, int index) {
        return index >= max ? min : index + 1;
    }

    /**
     * Breaks the text into lines no wider than width in the font: at spaces where it can, inside a
     * word only when the word alone is too wide; every separator starts a new line
     */
    static String[] wrapText(String text, Font font, int width, char separator) {
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                lines.addElement(text.substring(start, i).trim());
                start = i + 1;
                lastSpace = -1;
            } else if (text.charAt(i) == ' ') {
                lastSpace = i;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                if (lastSpace > start) {
                    lines.addElement(text.substring(start, lastSpace).trim());
                    start = lastSpace + 1;
                } else {
                    lines.addElement(text.substring(start, i));
                    start = i;
                }
                lastSpace = -1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
