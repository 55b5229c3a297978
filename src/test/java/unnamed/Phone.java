package unnamed;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import running.MyMIDlet;

/**
 * Starts the game in MicroEmulator's headless host, as the phone does, and plays it through
 * MainCanvas's own key and pointer handlers. One game a test JVM.
 */
final class Phone {

    static MainCanvas canvas;
    /** What the host was asked to show, platformRequest's URL among it. */
    static final Vector messages = new Vector();

    /** Starts the MIDlet once and waits for its canvas. */
    static MainCanvas start() throws Exception {
        if (canvas == null) {
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable throwable) {
                    messages.addElement(text);
                }
            });
            Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                    "--appclassloader", "system", "running.MyMIDlet"});
            for (int i = 0; i < 500 && canvas == null; i++) {
                Thread.sleep(20);
                if (MyMIDlet.midlet != null) {
                    canvas = (MainCanvas) Display.getDisplay(MyMIDlet.midlet).getCurrent();
                }
            }
        }
        return canvas;
    }

    /** Presses a key and holds it for a few frames. */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(120);
        canvas.keyReleased(keyCode);
        Thread.sleep(60);
    }

    /** Reads a private static field of MainCanvas. */
    static Object get(String name) throws Exception {
        Field field = MainCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Writes a private static field of MainCanvas. */
    static void set(String name, Object value) throws Exception {
        Field field = MainCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for the site to be requested and the MIDlet to end, and tells whether both came. */
    static boolean siteOpenedAndEnded() throws Exception {
        for (int i = 0; i < 100; i++) {
            if (messages.toString().indexOf("http://games.example/go") >= 0
                    && MIDletBridge.getCurrentMIDlet() != MyMIDlet.midlet) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The game's current state. */
    static int state() throws Exception {
        return ((Byte) get("mainState")).intValue();
    }

    /** Waits up to the given time for the state, and tells whether it came. */
    static boolean await(int state, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            if (state() == state && !((Boolean) get("introPending")).booleanValue()
                    && !((Boolean) get("titleAnimationActive")).booleanValue()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Opens the title menu on its first entry: the first time through the splash and sound on. */
    static void title() throws Exception {
        start();
        if (state() <= 1) {
            await(1, 5000);
            press(-6);
        } else {
            MainCanvas.setMainState((byte) 3);
        }
        set("selectedMenuIndex", Integer.valueOf(0));
        await(3, 8000);
    }
}
