/*
 * Prefixes messages with "DEBUG: " on standard output; debug ignores the DEBUG flag.
 */
package mengine;

public class MDebug
{

    public final static boolean DEBUG = true;

    public static final void debug( String msg )
    {
        System.out.println( "DEBUG: " + msg );
    }

}
