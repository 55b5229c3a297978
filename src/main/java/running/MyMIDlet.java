package running;

import javax.microedition.lcdui.Display;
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
     * Nothing to release: MainCanvas pauses itself in hideNotify
     */
    protected void pauseApp() {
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
