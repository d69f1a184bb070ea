/*
 * Shared constants: a 240 by 320 screen with halves 120 and 160, a line height, table capacities
 * used by the parsers, and the default font color.
 */
package mengine;

public class Constants
{
    public static final int SCREEN_W = 240;
    public static final int SCREEN_H = 320;
    public static final int SCREEN_HALF_W = SCREEN_W / 2;
    public static final int SCREEN_HALF_H = SCREEN_H / 2;

    public static final int LINE_H = 12;
    
    public static int MAX_LEVELS = 100;
    
    public static final int MAX_FONTS = 20;
    public static final int MAX_MENUS = 20;
    public static final int MAX_SCREENS = 20;
    
    public static final int FONT_FG_COLOR_INDEX = 0;
    public static final int COLOR_FONT_DEFAULT = 0x00e3e8ce;

}
