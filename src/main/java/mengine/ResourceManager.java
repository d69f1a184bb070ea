package mengine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.solsatra.android.wrapper.Utils;

import mengine.font.StreamUtil;

/**
 * Finds the game's files by path or by resource number. The numbers are listed in
 * /data/resources.txt, one "number=path" a line; the texts resource holds one "id=text" a line,
 * with "\n" for a line break. Number 0 means no resource.
 */
public class ResourceManager
{
    public static final String RESOURCES_FILE = "/data/resources.txt";

    public static int fontsResource;
    public static int textsResource;
    public static int enemiesResource;
    public static int towersResource;
    public static int villagersResource;
    public static int levelsResource;
    public static int mapObjectsResource;
    public static int menusResource;
    public static int screensResource;

    private static Hashtable<Integer, String> urls;
    private static Hashtable<Integer, String> texts;

    /**
     * The whole file in memory, so available() tells the bytes left; null when there is no such
     * file.
     */
    public static InputStream getResource( String url )
    {
        InputStream is = Utils.getResourceAsStream( url );
        if ( is == null )
            return null;
        try
        {
            return new ByteArrayInputStream( StreamUtil.readFully( is ) );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            try
            {
                is.close();
            }
            catch ( IOException e )
            {
            }
        }
    }

    public static InputStream getResource( int id )
    {
        return getResource( getResourceURL( id ) );
    }

    /**
     * The path of a numbered resource, or null when the number is not listed.
     */
    public static String getResourceURL( int id )
    {
        if ( urls == null )
            urls = readTable( getResource( RESOURCES_FILE ) );
        return urls.get( id );
    }

    /**
     * A missing or broken image prints its trace and gives null.
     */
    public static Image getImage( String url )
    {
        try
        {
            InputStream is = getResource( url );
            if ( is == null )
                throw new IOException( "No image " + url );
            return Image.createImage( is );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resource 0 gives null; an unlisted number or an image that cannot be read throws.
     */
    public static Image getImage( int id ) throws IOException
    {
        if ( id == 0 )
            return null;
        String url = getResourceURL( id );
        InputStream is = url == null ? null : getResource( url );
        if ( is == null )
            throw new IOException( "No image resource " + id );
        return Image.createImage( is );
    }

    public static Sprite getSprite( int id, int frameWidth, int frameHeight ) throws IOException
    {
        Image img = getImage( id );
        if ( img == null )
            throw new IOException( "No sprite resource " + id );
        return new Sprite( img, frameWidth, frameHeight );
    }

    /**
     * The text of that id in the texts resource, or an empty string when it has none.
     */
    public static String getText( int id )
    {
        if ( texts == null )
            texts = readTable( getResource( textsResource ) );
        String text = texts.get( id );
        return text == null ? "" : text;
    }

    /**
     * Reads "number=value" lines, with "\n" in a value for a line break; lines without a number
     * are skipped.
     */
    private static Hashtable<Integer, String> readTable( InputStream is )
    {
        Hashtable<Integer, String> table = new Hashtable<Integer, String>();
        if ( is == null )
            return table;
        try
        {
            String[] lines = StreamUtil.getLines( is, "UTF-8", StreamUtil.DEFAULT_BUFFER );
            for ( int i = 0; i < lines.length; i++ )
            {
                int eq = lines[i].indexOf( '=' );
                if ( eq > 0 )
                {
                    try
                    {
                        table.put( Integer.valueOf( lines[i].substring( 0, eq ).trim() ),
                                lines[i].substring( eq + 1 ).replace( "\r", "" ).replace( "\\n", "\n" ) );
                    }
                    catch ( NumberFormatException e )
                    {
                    }
                }
            }
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
        return table;
    }
}
