package mengine;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Stream readers for the data files (big-endian unless named otherwise) and small math helpers.
 * Every reader throws EOFException at the end of the stream, which ends the parsers' loops.
 */
public class Util
{
    private static final Random random = new Random();

    public static byte readByte( InputStream is ) throws IOException
    {
        int b = is.read();
        if ( b < 0 )
            throw new EOFException();
        return (byte) b;
    }

    /**
     * Signed 16-bit value.
     */
    public static int readShort( InputStream is ) throws IOException
    {
        return (short) ( ( ( readByte( is ) & 0xff ) << 8 ) | ( readByte( is ) & 0xff ) );
    }

    public static int readInt( InputStream is ) throws IOException
    {
        return ( ( readShort( is ) & 0xffff ) << 16 ) | ( readShort( is ) & 0xffff );
    }

    public static byte[] readnBytes( InputStream is, int n ) throws IOException
    {
        byte[] data = new byte[n];
        for ( int i = 0; i < n; i++ )
            data[i] = readByte( is );
        return data;
    }

    public static int[] readnIntsLittleEndian( InputStream is, int n ) throws IOException
    {
        int[] data = new int[n];
        for ( int i = 0; i < n; i++ )
        {
            for ( int b = 0; b < 4; b++ )
                data[i] |= ( readByte( is ) & 0xff ) << ( 8 * b );
        }
        return data;
    }

    /**
     * Integer square root, rounded down: 99 gives 9. Negative values give 0.
     */
    public static int fastSqrt( int n )
    {
        if ( n <= 0 )
            return 0;
        int x = (int) Math.sqrt( n );
        // corrects the double's rounding for large values
        while ( x * x > n )
            x--;
        return x;
    }

    /**
     * A random value from min to max, both included.
     */
    public static int iRnd( int min, int max )
    {
        return min + random.nextInt( max - min + 1 );
    }
}
