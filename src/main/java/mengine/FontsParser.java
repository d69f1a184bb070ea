/*
 * Reads font records from a stream into the static ImageFont.files and ImageFont.palettes tables,
 * which ImageFont's id-based constructor and loadPalettes later read by font index, so parsing
 * must run before they do. Fonts are numbered in the order their records appear.
 */
package mengine;

import java.io.InputStream;

public class FontsParser
{

    public void parse( InputStream is )
    {
    	// Reallocating both tables discards fonts from any earlier parse; a 21st font record
    	// overflows MAX_FONTS, and the caught exception ends parsing.
    	ImageFont.files = new int[ Constants.MAX_FONTS ];
    	ImageFont.palettes = new int[Constants.MAX_FONTS][];
    	int font_id = 0;
    	
        int num = 0;
        int cantPalettes = 0;
        byte id;

        try
        {
            while ( is.available() > 0 )
            {
                id = Util.readByte( is );

                switch ( id )
                {
                    //font found
                    case 0x6E:
                    {
                        System.out.println( "Found Font" );

                        num = Util.readInt( is );
                        System.out.println( "font file: " + num );
                        ImageFont.files[font_id] = num;
                        
                        num = Util.readByte( is );
                        System.out.println( "font cant palettes: " + num );
                        cantPalettes = num;
                        
                        // The palette array is sized from the count byte, so a count of 0 gives an
                        // empty array and loadPalettes builds no palettes for that font.
                        ImageFont.palettes[ font_id ] = new int[ cantPalettes ];
                        
                        for( int i = 0; i < cantPalettes; i++ )
                        	ImageFont.palettes[ font_id ][ i ] = Util.readInt( is );
                        
                        
                        font_id ++;


                        break;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

}
