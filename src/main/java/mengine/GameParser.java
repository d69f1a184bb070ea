/*
 * Reads the game header record, tagged 0x46, and stores the resource id of each data group in
 * static ResourceManager fields that other loaders look up. Bytes that are not a known tag are
 * consumed one at a time and ignored, and a repeated header overwrites the earlier values.
 */
package mengine;

import java.io.InputStream;

public class GameParser
{

    public void parse( InputStream is )
    {
        byte id;

        try
        {
            while ( is.available() > 0 )
            {
                id = Util.readByte( is );

                switch ( id )
                {
                    case 0x46:
                    {
                        System.out.println( "Found Game" );

                        // The ten ints are read in a fixed order: fonts, texts, enemies, towers,
                        // villagers, levels, map objects, one skipped value, menus and screens.
                        // Reading them in a different order would shift every later id into the
                        // wrong field.
                        int num = Util.readInt( is );
                        System.out.println( "Fonts: " + num );

                        ResourceManager.fontsResource = num;

                        num = Util.readInt( is );
                        System.out.println( "Texts: " + num );
                        ResourceManager.textsResource = num;

                        num = Util.readInt( is );
                        System.out.println( "Enemies: " + num );
                        ResourceManager.enemiesResource = num;

                        num = Util.readInt( is );
                        System.out.println( "Towers: " + num );
                        ResourceManager.towersResource = num;

                        num = Util.readInt( is );
                        System.out.println( "Villagers: " + num );
                        ResourceManager.villagersResource = num;

                        num = Util.readInt( is );
                        System.out.println( "Levels: " + num );
                        ResourceManager.levelsResource = num;

                        num = Util.readInt( is );
                        System.out.println( "Map Objects: " + num );
                        ResourceManager.mapObjectsResource = num;
                        // unused entry, skipped
                        Util.readInt( is );

                        num = Util.readInt( is );
                        System.out.println( "Menus: " + num );
                        ResourceManager.menusResource = num;

                        num = Util.readInt( is );
                        System.out.println( "Screens: " + num );
                        ResourceManager.screensResource = num;


                        break;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            // A stream that ends early throws here; fields read so far stay assigned and the rest
            // keep their old values.
            e.printStackTrace();
        }
    }

}
