/*
 * Reads menu records, tagged 0x5A, from a stream into the static parallel arrays of Menus, where
 * every array is indexed by a menu number assigned in the order records appear. Per-menu fields
 * are flat arrays, while per-item fields and the three selection animation sequences are inner
 * arrays sized by the record itself. Bytes that are not a known tag are consumed singly and
 * ignored. All tables are allocated at the start of parse, so menus from any earlier parse are
 * dropped.
 */
package mengine;

import java.io.InputStream;

import javax.microedition.lcdui.game.Sprite;

public class MenuParser extends AbstractParser
{

    public void parse( InputStream is )
    {
        // Every outer array holds MAX_MENUS (20) entries; a 21st record overflows them and the
        // caught exception ends parsing, while unused slots stay 0 or null.
        Menus.states                    = new int[ Constants.MAX_MENUS ];
        Menus.titles                    = new int[ Constants.MAX_MENUS ];
        Menus.headers                   = new int[ Constants.MAX_MENUS ];
        Menus.backStates                = new int[ Constants.MAX_MENUS ];
        Menus.menuItems                 = new int[ Constants.MAX_MENUS ][];
        Menus.menuNextStates            = new int[ Constants.MAX_MENUS ][];
        Menus.menuItemType              = new int[ Constants.MAX_MENUS ][];
        Menus.menuItemVars              = new int[ Constants.MAX_MENUS ][];
        Menus.menuBackgrounds           = new int[ Constants.MAX_MENUS ];
        Menus.menuSelectionImage        = new int[ Constants.MAX_MENUS ];
        // Only the array is created here; its Sprite slots are left null.
        Menus.spriteSelection           = new Sprite[ Constants.MAX_MENUS ];
        Menus.menuSelectionAnimStart    = new int[Constants.MAX_MENUS][];
        Menus.menuSelectionAnimLoop     = new int[Constants.MAX_MENUS][];
        Menus.menuSelectionAnimEnd      = new int[Constants.MAX_MENUS][];
        
    	int menu_id = 0;
    	
        int num;
        byte id;

        try
        {
            while ( is.available() > 0 )
            {
                id = Util.readByte( is );

                switch ( id )
                {
                    case 0x5A:
                    {
                        System.out.println( "Found Menu" );

                        num = Util.readInt( is );
                        System.out.println( "menu state: " + num );
                        Menus.states[menu_id] = num;

                        num = Util.readInt( is );
                        System.out.println( "menu title: " + num );
                        Menus.titles[menu_id] = num;

                        num = Util.readInt( is );
                        System.out.println( "menu header: " + num );
                        Menus.headers[menu_id] = num;
                        
                        num = Util.readInt( is );
                        System.out.println( "menu back state: " + num );
                        Menus.backStates[menu_id] = num;
                        
                        num = Util.readInt( is );
                        System.out.println( "menu background: " + num );
                        Menus.menuBackgrounds[menu_id] = num;

                        num = Util.readInt( is );
                        System.out.println( "menu selection image: " + num );
                        Menus.menuSelectionImage[menu_id] = num;      
			
			byte[] data;
			
			// Each animation sequence is a one-byte length followed by that many bytes, which
			// toIntArray turns into the stored int array.
			num = Util.readByte( is);
			data = Util.readnBytes( is, num);
			Menus.menuSelectionAnimStart[menu_id] = toIntArray( data );
			
			num = Util.readByte( is);
			data = Util.readnBytes( is, num);
			Menus.menuSelectionAnimLoop[menu_id] = toIntArray( data );
			
			num = Util.readByte( is);
			data = Util.readnBytes( is, num);
			Menus.menuSelectionAnimEnd[menu_id] = toIntArray( data );        
                        
                        // The item count is a short, and the four per-item arrays share that
                        // length, so item i of menu m sits at index i in each of them.
                        int cant = Util.readShort( is );
                        System.out.println( "menuitems: " + cant );
                        Menus.menuItems[menu_id] = new int[cant];
                        Menus.menuNextStates[menu_id] = new int[cant];
                        Menus.menuItemType[menu_id] = new int[cant];
                        Menus.menuItemVars[menu_id] = new int[cant];
                        
                        for( int i = 0; i < cant; i++ ) {
                            // Each item is a text id, next state, one type byte and a variable id,
                            // in that order; a count of 0 reads no items and leaves empty arrays.
                            num = Util.readInt( is );
                            System.out.println( "menu txt: " + num );
                            Menus.menuItems[menu_id][i] = num;

                            num = Util.readInt( is );
                            System.out.println( "menu next state: " + num );
                            Menus.menuNextStates[menu_id][i] = num;                            
                        
                            num = Util.readByte( is );
                            System.out.println( "menu item type: " + num );
                            Menus.menuItemType[menu_id][i] = num;

                            num = Util.readInt( is );
                            System.out.println( "menu item var: " + num );
                            Menus.menuItemVars[menu_id][i] = num; 

                        
                        }
                        menu_id++;


                        break;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            // A stream that ends mid-record throws here, keeping the menus completed before it and
            // possibly a partly filled current one.
            e.printStackTrace();
        }

    }
}
