/*
 * Moves one title-menu entry along with -4 and opens it with 5 (state 18). -7 goes back to the
 * title (state 3), and after reopening, -6 must request the site and end the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void moreGamesGoesBackOrOpensTheSiteAndEnds() throws Exception {
        Phone.title();
        Phone.press(-4);
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.await(18, 2000));
        Phone.press(-7);
        assertTrue(Phone.await(3, 2000));
        Phone.press(Canvas.KEY_NUM5);
        assertTrue(Phone.await(18, 2000));
        Phone.press(-6);
        assertTrue(Phone.siteOpenedAndEnded());
    }
}
