/*
 * Checks the title menu and its pages through Phone, which presses keys and reads or sets
 * MainCanvas fields by name. It also checks the volume, the help paging, Ui.wrapText, the MIDlet's
 * pause and the rankings. Each test starts from Phone.title() and returns to state 3 where it
 * leaves it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import running.MyMIDlet;

public class MenuTest {

    @Before
    public void title() throws Exception {
        Phone.title();
    }

    /**
     * The menu cursor, read by name from the canvas.
     */
    private static int selected() throws Exception {
        return ((Integer) Phone.get("selectedMenuIndex")).intValue();
    }

    @Test
    public void titleEntriesWrapBothWaysAndOpenRankingsSoundHelpAndAbout() throws Exception {
        // -3 from entry 0 wraps to 6, as Ui.nextIndex(0, 6, 0) returns max. -4 from 6 wraps back
        // to 0.
        Phone.press(-3);
        assertEquals(6, selected());
        Phone.press(-4);
        assertEquals(0, selected());
        // This moves to entry 1, so each press in the loop lands on 2 + i. Entries 2 to 5 open
        // states 14, 4, 5 and 6, and -7 returns to 3.
        Phone.press(-4);
        int[] pages = {14, 4, 5, 6};
        for (int i = 0; i < pages.length; i++) {
            Phone.press(-4);
            assertEquals(2 + i, selected());
            Phone.press(Canvas.KEY_NUM5);
            assertTrue(Phone.await(pages[i], 2000));
            Phone.press(-7);
            assertTrue(Phone.await(3, 2000));
        }
    }

    @Test
    public void volumeStepsByTwentyWithinLimitsAndSoundStopsAtZero() throws Exception {
        MainCanvas.setMainState((byte) 4);
        SoundPlayer.volume = 40;
        // Steps of 20 from 40 give 20, then 0, then 0 again, as changeVolume clamps at 0; reaching
        // 0 must also turn sound off and stop the track.
        for (int i = 0; i < 3; i++) {
            Phone.press(-3);
        }
        assertEquals(0, SoundPlayer.volume);
        assertFalse(SoundPlayer.enabled);
        assertFalse(SoundPlayer.player.getState() == Player.STARTED);
        Phone.press(-4);
        assertEquals(20, SoundPlayer.volume);
        assertTrue(SoundPlayer.enabled);
        assertEquals(Player.STARTED, SoundPlayer.player.getState());
        // From 20, five steps reach 100 on the fourth; the fifth is clamped.
        for (int i = 0; i < 5; i++) {
            Phone.press(-4);
        }
        assertEquals(100, SoundPlayer.volume);
    }

    @Test
    public void helpIsWrappedToItsWidthAndPagesStopAtBothEnds() throws Exception {
        MainCanvas.setMainState((byte) 5);
        Font font = Font.getFont(0, 0, 8);
        String[] lines = (String[]) Phone.get("helpLines");
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= 200 && lines[i].indexOf('@') < 0);
        }
        // Eight lines a page: 20 lines give (19) / 8 = 2, so pages 0..2.
        int last = (lines.length - 1) / 8;
        assertEquals(last, ((Integer) Phone.get("pageLimit")).intValue());
        // One press more than the pages, to show -2 stops at the last page.
        for (int i = 0; i <= last; i++) {
            Phone.press(-2);
        }
        assertEquals(last, ((Integer) Phone.get("currentPage")).intValue());
        Phone.press(-1);
        Phone.press(-1);
        assertEquals(Math.max(0, last - 2), ((Integer) Phone.get("currentPage")).intValue());
    }

    @Test
    public void wrapBreaksAtSpacesWithinWidthAndAtEachSeparator() throws Exception {
        Font font = Font.getFont(0, 0, 8);
        // Trace: at the c of cc, "aa bb c" is too wide, so the line breaks at the last space. Each
        // @ ends a line, so @@ gives an empty one.
        int width = font.stringWidth("aa bb");
        assertArrayEquals(new String[] {"aa bb", "cc", "dd", "", "ee"},
                Ui.wrapText("aa bb cc@dd@@ee", font, width, '@'));
        // A word wider than the line is cut inside it.
        String[] cut = Ui.wrapText("abcdefghijklmnop", font, font.stringWidth("abcd"), '@');
        assertTrue(cut.length > 1 && font.stringWidth(cut[0]) <= font.stringWidth("abcd"));
    }

    @Test
    public void pausingTheMidletPausesTheGameAndItsMusicAndAnyKeyResumes() throws Exception {
        SoundPlayer.enabled = true;
        SoundPlayer.play(3);
        // What MicroEmulator does when its window is minimised.
        MIDletBridge.getMIDletAccess(MyMIDlet.midlet).pauseApp();
        assertEquals(9, Phone.state());
        assertFalse(SoundPlayer.player.getState() == Player.STARTED);
        Phone.press(Canvas.KEY_NUM8);
        assertEquals(3, Phone.state());
        assertEquals(Player.STARTED, SoundPlayer.player.getState());
    }

    @Test
    public void bottomCornersAreTheSoftKeys() throws Exception {
        Phone.set("selectedMenuIndex", Integer.valueOf(5));
        // Press and release at the bottom-left act as the left soft key on entry 5, opening state
        // 6. A press alone at the bottom-right goes back.
        Phone.canvas.pointerPressed(10, 300);
        Phone.canvas.pointerReleased(10, 300);
        assertTrue(Phone.await(6, 2000));
        Phone.canvas.pointerPressed(220, 300);
        assertTrue(Phone.await(3, 2000));
    }

    @Test
    public void rankingsKeepTheBestFiveInOrder() throws Exception {
        Method insert = MainCanvas.class.getDeclaredMethod("insertScore", new Class[] {int.class});
        insert.setAccessible(true);
        // Rankings are static and shared across tests, so they are restored at the end.
        int[] saved = (int[]) MainCanvas.rankings.clone();
        MainCanvas.rankings = new int[] {50, 40, 30, 20, 10};
        // 35 pushes 10 out; 5 is below all five and is dropped.
        insert.invoke(null, new Object[] {Integer.valueOf(35)});
        insert.invoke(null, new Object[] {Integer.valueOf(5)});
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, MainCanvas.rankings);
        MainCanvas.rankings = saved;
    }
}
