/*
 * Checks that media players are created only while sound is on. Level 2 is first played to game
 * over with sound off, and no player may appear. Sound is then turned on in the options and level
 * 2 replayed: the looping music, the enemy-start sound and the village-attack sound must each get
 * a player. A create listener records every MediaPlayer.
 */
package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SoundTest extends GameTest {

    private final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Counts players whose data source is the named file in the cache directory, so a player
     * counts once created for it, whether or not it was started.
     */
    private int played(String file) {
        DataSource source = DataSource.toDataSource(new File(activity.getCacheDir(), file).getPath());
        int n = 0;
        for (MediaPlayer p : players) {
            n += source.equals(shadowOf(p).getDataSource()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void musicStartAndAttackSoundsPlayOnlyWhileSoundIsOn() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // sound is off: level 2 starts and is lost in silence
        startLevel(1);
        key(KeyEvent.KEYCODE_POUND);
        // Level 2's prebuilt defence stops no attack, as WinLoseTest shows, so POUND alone leads
        // to game over.
        waitUntil("game over", () -> mengine.StateManager.gameState == 13, 60000);
        assertEquals(0, players.size());
        key(FIRE);
        waitState(9);
        // sound on in the options, then level 2 again
        key(DOWN);
        key(FIRE);
        waitState(16);
        // LEFT on the first options row turns sound on.
        key(LEFT);
        key(BACK);
        waitState(9);
        key(FIRE);
        waitState(15);
        key(DOWN);
        key(FIRE);
        waitState(11);
        assertEquals(1, played("music.wav"));
        assertTrue(players.get(0).isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        key(KeyEvent.KEYCODE_POUND);
        waitUntil("a village attacked", () -> played("village_attack.wav") > 0, 60000);
        assertTrue(played("enemy_start.wav") > 0);
    }
}
