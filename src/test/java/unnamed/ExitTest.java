/*
 * Drives a whole run with sound declined. After state 1 it answers -7, expecting state 3 with
 * sound off. It then picks the last title entry, which leads to state 7. It backs out with -7 and
 * picks that entry again. A double 5 on state 7 must end with Phone.siteOpenedAndEnded() true.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitWithSoundDeclinedAsksThenOpensTheSiteAndEnds() throws Exception {
        Phone.start();
        assertTrue(Phone.await(1, 4000));
        Phone.press(-7);
        assertTrue(Phone.await(3, 8000));
        assertFalse(SoundPlayer.enabled);
        // Left from the first entry wraps to the last one, exit.
        Phone.press(-3);
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.await(7, 2000));
        Phone.press(-7);
        assertTrue(Phone.await(3, 2000));
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.await(7, 2000));
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.siteOpenedAndEnded());
    }
}
