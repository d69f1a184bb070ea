package mengine;

/**
 * The current game state, its sub-state and the number of frames spent in it.
 */
public class StateManager
{
    public static int gameState;
    public static int gameSubState;
    public static int prevGameState;
    public static int gameStateTimer;
    /**
     * The state whose screen has been darkened, so that it is darkened only once per visit.
     */
    public static int stateOpaqued = -1;

    /**
     * The state left becomes the previous one; sub-state, timer and darkening start again.
     */
    public static void setGameState( int state )
    {
        prevGameState = gameState;
        gameState = state;
        gameSubState = 0;
        gameStateTimer = 0;
        stateOpaqued = -1;
    }
}
