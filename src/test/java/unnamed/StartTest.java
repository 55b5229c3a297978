/*
 * Starts the MIDlet and checks its opening: state 0, then state 1 within four seconds, then -6 to
 * the title (state 3) with sound on at volume 60 and its player started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenSoundQuestionThenTitle() throws Exception {
        Phone.start();
        assertEquals(0, Phone.state());
        assertTrue(Phone.await(1, 4000));
        Phone.press(-6);
        assertTrue(Phone.await(3, 8000));
        assertTrue(SoundPlayer.enabled);
        assertEquals(60, SoundPlayer.volume);
        assertEquals(Player.STARTED, SoundPlayer.player.getState());
    }
}
