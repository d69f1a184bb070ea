package mengine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.media.MediaPlayer;

import com.solsatra.android.wrapper.Utils;

import mengine.font.StreamUtil;

/**
 * Plays sound resources through Android's MediaPlayer, one sound per channel: 0 is the level
 * music, which loops, 1 and up the enemies' starts, 10 and up the villages' attacks. Nothing plays
 * while USE_SOUND is false, and a sound that cannot play is only reported.
 */
public class SoundManager
{
    public static final int MAX_CHANNELS = 30;

    public static boolean USE_SOUND;
    public static boolean USE_VIBRATION;

    private static final MediaPlayer[] channels = new MediaPlayer[MAX_CHANNELS];

    /**
     * Replaces what the channel was playing.
     */
    public void playSound( int resource, int channel )
    {
        if ( !USE_SOUND )
            return;
        try
        {
            stop( channel );
            MediaPlayer player = new MediaPlayer();
            channels[channel] = player;
            player.setDataSource( getFile( ResourceManager.getResourceURL( resource ) ) );
            player.setLooping( channel == 0 );
            player.prepare();
            player.start();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void stopAll()
    {
        for ( int i = 0; i < MAX_CHANNELS; i++ )
            stop( i );
    }

    private static void stop( int channel )
    {
        if ( channels[channel] != null )
        {
            channels[channel].release();
            channels[channel] = null;
        }
    }

    /**
     * MediaPlayer plays files, not streams, so the resource is copied once to the cache folder.
     */
    private static String getFile( String url ) throws IOException
    {
        File file = new File( Utils.getContext().getCacheDir(), url.substring( url.lastIndexOf( '/' ) + 1 ) );
        if ( !file.exists() )
        {
            InputStream is = Utils.getResourceAsStream( url );
            if ( is == null )
                throw new IOException( "No sound " + url );
            FileOutputStream out = new FileOutputStream( file );
            try
            {
                out.write( StreamUtil.readFully( is ) );
            }
            finally
            {
                out.close();
                is.close();
            }
        }
        return file.getPath();
    }
}
