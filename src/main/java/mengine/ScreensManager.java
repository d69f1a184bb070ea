package mengine;

/**
 * Tables of the plain screens, filled by ScreensParser and indexed by screen slot. A screen is
 * shown in its state; type 0 is a full screen and 1 a window; event 0 goes to the next state on
 * fire, 1 back on the back key, and 2 to the next state once the timer (ms) runs out. clearScreen
 * 1 fills the screen black, 2 darkens what was there. A state of 1 means none.
 */
public class ScreensManager
{
    public static int[] states;
    public static int[] types;
    public static int[] events;
    public static int[] backStates;
    public static int[] nextStates;
    public static int[] backgrounds;
    public static int[] timers;
    public static int[] clearScreen;
    public static int[] titles;
    public static int[] texts;
}
