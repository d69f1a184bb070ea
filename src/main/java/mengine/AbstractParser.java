package mengine;

/**
 * Base of the parsers that read frame lists stored as one byte per frame.
 */
public abstract class AbstractParser
{
    protected int[] toIntArray( byte[] data )
    {
        int[] ints = new int[data.length];
        for ( int i = 0; i < data.length; i++ )
            ints[i] = data[i];
        return ints;
    }
}
