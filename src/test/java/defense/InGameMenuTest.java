/*
 * Plays level 1 with sound on and opens the in-game menu first by the softkey, then by the
 * on-screen menu button. FIRE resumes play, and the second item quits to the main menu. A create
 * listener collects every media player's shadow, so the level's music player can be checked as
 * released (END) once play is quit.
 */
package defense;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import mengine.VarsManager;

public class InGameMenuTest extends GameTest {

    @Test
    public void softkeyOrMenuButtonPausesResumeGoesBackQuitUnloads() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        startGame();
        waitState(5);
        // Variable 0 is the sound setting, as OptionsTest shows, so setting it at the title makes
        // the level start its music.
        VarsManager.setValue(0, 1);
        key(FIRE);
        waitState(9);
        key(FIRE);
        waitState(15);
        key(FIRE);
        waitState(11);
        key(SOFTKEY);
        waitState(12);
        key(FIRE);
        waitState(11);
        // the menu button, left of the tower slots
        tap(12, 312);
        waitState(12);
        key(DOWN);
        key(FIRE);
        waitState(9);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
