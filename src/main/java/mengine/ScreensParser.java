package mengine;

import java.io.InputStream;

public class ScreensParser
{

    /**
     * Reads screen records in file order into slots 0, 1, 2..., at most MAX_SCREENS. A record is:
     * tag; int state; byte type; byte event; ints back state, next state, background image and
     * timer; byte clear screen; ints title and text. Other tag bytes are skipped one at a time.
     */
    public void parse( InputStream is )
    {
        ScreensManager.states       = new int[ Constants.MAX_SCREENS ];
        ScreensManager.types        = new int[ Constants.MAX_SCREENS ];
        ScreensManager.events       = new int[ Constants.MAX_SCREENS ];
        ScreensManager.backStates   = new int[ Constants.MAX_SCREENS ];
        ScreensManager.nextStates   = new int[ Constants.MAX_SCREENS ];
        ScreensManager.backgrounds  = new int[ Constants.MAX_SCREENS ];
        ScreensManager.timers       = new int[ Constants.MAX_SCREENS ];
        ScreensManager.clearScreen  = new int[ Constants.MAX_SCREENS ];
        ScreensManager.titles       = new int[ Constants.MAX_SCREENS ];
        ScreensManager.texts        = new int[ Constants.MAX_SCREENS ];

        int screen_id = 0;

        try
        {
            while ( is.available() > 0 )
            {
                byte id = Util.readByte( is );

                switch ( id )
                {
                    case 0x53:
                    {
                        System.out.println( "Found Screen" );
                        ScreensManager.states[screen_id] = Util.readInt( is );
                        ScreensManager.types[screen_id] = Util.readByte( is );
                        ScreensManager.events[screen_id] = Util.readByte( is );
                        ScreensManager.backStates[screen_id] = Util.readInt( is );
                        ScreensManager.nextStates[screen_id] = Util.readInt( is );
                        ScreensManager.backgrounds[screen_id] = Util.readInt( is );
                        ScreensManager.timers[screen_id] = Util.readInt( is );
                        ScreensManager.clearScreen[screen_id] = Util.readByte( is );
                        ScreensManager.titles[screen_id] = Util.readInt( is );
                        ScreensManager.texts[screen_id] = Util.readInt( is );
                        System.out.println( "screen state: " + ScreensManager.states[screen_id] );
                        screen_id++;
                        break;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            // A read error ends parsing; screens read before it are kept.
            e.printStackTrace();
        }
    }

}
