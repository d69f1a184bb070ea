package mengine;

/**
 * The game's variables: 0 sound, 1 vibration, 2 chosen level, 3 highest unlocked level, and the
 * variables of the menus. Every change is told to the menus' variable listener and saved.
 */
public class VarsManager
{
    public static final int MAX_VARS = 10;

    private static int[] values = new int[MAX_VARS];

    public static int getValue( int id )
    {
        return values[id];
    }

    public static void setValue( int id, int value )
    {
        int old = values[id];
        values[id] = value;
        Menus.getVarListener().varModified( id, old, value );
        RMSManager.save( RMSManager.RECORDID_VARS, values );
    }

    /**
     * Reads the saved values back and hands each to the listener, as a change from the value
     * held before. Nothing saved leaves every value as it is.
     */
    public static void loadSavedVars()
    {
        int[] saved = RMSManager.loadIntArray( RMSManager.RECORDID_VARS );
        if ( saved == null )
            return;
        for ( int i = 0; i < saved.length && i < MAX_VARS; i++ )
        {
            int old = values[i];
            values[i] = saved[i];
            Menus.getVarListener().varModified( i, old, saved[i] );
        }
    }
}
