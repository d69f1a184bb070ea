/*
 * Pausing the activity stops the game loop, so the frame counter stays still for half a second;
 * resuming lets frames advance again.
 */
package defense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseResumeTest extends GameTest {

    @Test
    public void onPausePausesTheLoopAndOnResumeResumesIt() throws InterruptedException {
        startGame();
        waitState(5);
        controller.pause();
        Thread.sleep(200);
        long frame = Screen.frameCounter;
        Thread.sleep(500);
        assertEquals(frame, Screen.frameCounter);
        controller.resume();
        frames(3);
    }
}
