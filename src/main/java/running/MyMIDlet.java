package running;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet the phone starts: it shows the game's canvas and ends when the game loop stops.
 */
public class MyMIDlet extends MIDlet {

    /** The running MIDlet, for platformRequest and exit. */
    public static MyMIDlet midlet;

    /**
     * Keeps the instance that the phone created
     */
    public MyMIDlet() {
        midlet = this;
    }

    /**
     * Shows the game; a resume after pauseApp keeps the canvas already shown
     */
    protected void startApp() {
        Display display = Display.getDisplay(this);
        if (display.getCurrent() == null) {
            display.setCurrent(new MainCanvas());
        }
    }

    /**
     * Hands the phone's pause (MicroEmulator's when its window is minimised) on to the game's own pause
     */
    protected void pauseApp() {
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current instanceof MainCanvas) {
            ((MainCanvas) current).hideNotify();
        }
    }

    /**
     * Nothing to save: the rankings last only for this run
     */
    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Ends the MIDlet once the game loop has stopped
     */
    public static void exit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
