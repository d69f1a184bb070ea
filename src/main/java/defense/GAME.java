/*
 * Holds static constants for the screen layout, colors, debug switches and resource paths. It also
 * has print, which writes debug text only while PRINT is true.
 */
package defense;

public class GAME
{
    //GRAPHIC FIELD
    static final int MARGIN_X = 5;
    static final int MARGIN_Y = 0;
    
    //debug grid
    static final boolean DEBUG_GRID_MAP = false;
    
    //IGM
    static final int IGM_BG_COLOR = 0x000000;
    /**
     * Colors here and below are 24-bit 0xRRGGBB values.
     */
    static final int IGM_BORDER_COLOR = 0xE3E8CE;
    static final int IGM_W = 180;
    static final int IGM_H = 240; 
    
    //MM
    static final int MM_BG_COLOR = 0x000000;
    static final int MM_BORDER_COLOR = 0xE3E8CE;
    /**
     * 239 and 319 are one less than the full 240 by 320 area, made of the 240-high play field and
     * the 80-high bottom bar below it.
     */
    static final int MM_W = 239;
    static final int MM_H = 319; 


	/**
	 * Controls whether print writes anything.
	 */
	static final boolean PRINT = true;
    static final boolean DEBUG_COLLISION_MASK = false;
    static final boolean TOWER_USE_LINE_FIRE = false;
    static final int VIBRATE_DURATION = 300;
    
    //ENEMIES
    public static final boolean DRAW_DEBUG_ENEMIES_PATH = false;
    
    //PATHNODES
    public static final boolean PATH_CALCULATE_USING_TOWER_DAMAGE = true;
    public static final boolean PATH_CALCULATE_USING_FRICTION = true;
    
    //PRESS # TO
    static final int PRESS_POUND_TO_FLAGS = 33;
    static final int PRESS_POUND_TO_X = 120;
    /**
     * The bottom bar text Y values used here, from 252 to 317, all lie between BOTTOM_BAR_Y (240)
     * and its lower edge at 240 + 80 = 320.
     */
    static final int PRESS_POUND_TO_Y = 252;
    
    
    static final int SCORE_FLAGS = 20;
    static final int SCORE_X = 60;
    static final int SCORE_Y = 267;
    
    static final int LEVEL_FLAGS = 36;
    static final int LEVEL_X = 5;
    static final int LEVEL_Y = 252;
    
    static final String SAND_PNG_FILE = "/data/sand4.png";
    static final String CATAPULT_TOWER_PNG_FILE = "/data/catapult20x20.png";
    static final String CATAPULT_IMPACT_PNG_FILE = "/data/catapult_impact.png";
    static final String ICE_TOWER_PNG_FILE = "/data/ice.png";
    static final String ARROW_PNG_FILE = "/data/salida";
    static final String TRANS_RECT_PNG_FILE = "/data/trans_rect.png";
    
    static final String BLOOD_GROUND_PNG_FILE = "/data/blood_ground.png";
    static final String FONT_BIG_PNG_FILE = "/data/font_big.png";
    static final String FONT_PNG_FILE = "/data/font.png";
    static final int FONT_BIG_CHAR_W = 8;
    static final int FONT_BIG_CHAR_H = 14;
    static final int FONT_BIG_BASELINE = 9;
    static final int FONT_BIG_CHAR_SEP_W = 0;
    
    static final int FONT_CHAR_W = 7;
    static final int FONT_CHAR_H = 11;
    static final int FONT_BASELINE = 8;
    static final int FONT_CHAR_SEP_W = 0;
    static final int BUI_UPG_SEL_FLAGS = 33;
    /**
     * Half of the 240-pixel play field width, i.e. x = 120; ALERT_MSG_X uses the same value.
     */
    static final int BUI_UPG_SEL_X = 240/2;
    static final int BUI_UPG_SEL_Y = 282;
    
    
    static final int ALERT_MSG_FLAGS = 33;
    static final int ALERT_MSG_X = 240/2;
    static final int ALERT_MSG_Y = 300;
    static final int ALERT_TIME = 10;
    
    static final int BUY_TOWER_Y = 296;
    static final int BUY_TOWER_Y2 = 308;
    static final int BUY_TOWER_IMG_X = 25;
    static final int BUY_TOWER_IMG_Y = 288;
    static final int BUY_TOWER_IMG_FLAGS = 0;
    static final int BUY_TOWER_X = 5;
    /**
     * 32 | 4 equals 36, the same value as several other *_FLAGS constants.
     */
    static final int BUY_TOWER_FLAGS = 32|4;
    static final int BUY_TOWER_MARGIN_HORIZ = 10;
    
    static final int SEL_TOWER_IMG_X = 25;
    static final int SEL_TOWER_IMG_Y = 298;
    static final int SEL_TOWER_IMG_FLAGS = 0;

    static final int CUR_TOWER_INFO_X = 185;
    static final int CUR_TOWER_INFO_Y = 296;
    static final int CUR_TOWER_INFO_Y2 = 307;
    static final int CUR_TOWER_INFO_Y3 = 317;
    static final int CUR_TOWER_INFO_FLAGS = 36;
    
    static final int ENEMIES_OUT_X = 5;
    static final int ENEMIES_KILLED_X = 210;
    /**
     * Evaluates to 264.
     */
    static final int ENEMIES_OUT_Y = 297-33;
    static final int ENEMIES_OUT_FLAGS = 36;
    
    static final int MONEY_FLAGS = 20;
    static final int MONEY_X = 10;
    static final int MONEY_Y = 267;
    
    static final int NEXT_ATTACK_IN_X = 5;
    static final int NEXT_ATTACK_IN_Y = 252;
    static final int NEXT_ATTACK_IN_FLAGS = 36;
    
    //Enemies
    static final boolean DRAW_ENERGY_BARS = false;
    
    
    
    static final int BOTTOM_BAR_X = 0;
    /**
     * The bottom bar starts where the 240-high play field ends.
     */
    static final int BOTTOM_BAR_Y = 240;
		
    /**
     * The play field is the 240 by 240 area at (PLAY_FIELD_X, PLAY_FIELD_Y) = (0, 0).
     */
    static final int 
    	PLAY_FIELD_W = 
    	240;
    static final int PLAY_FIELD_H = 
    	240;
    
    static final int BOTTOM_BAR_W = 240;
    static final int BOTTOM_BAR_H = 80;	
    
    static final int PLAY_FIELD_X = 0;
    static final int PLAY_FIELD_Y = 0;
    
    static final int COLOR_BOTTOM_BAR_BG = 0x000000;
    static final int COLOR_CURSOR = 0xFFFFFF;
    
    static final int COLOR_BOTTOM_BAR_LINE = 0xE3E8CE;
    static final int COLOR_FONT_GREEN = 0x1C9130;
    static final int COLOR_FONT_RED = 0xFF0000;
    static final int COLOR_FONT_YELLOW = 0xFFCF44;
    static final int COLOR_TOWER_MIN_RANGE = 0x555555;
    static final int COLOR_TOWER_MAX_RANGE = 0x999999;
    static final int COLOR_CURSOR_ELEMENT_POWER = 0x0000FF;
    
    static final boolean USE_TOWERS_ANIMS_RIGHTLEFT = false; 

	static final boolean USE_RANDOM_SAND = false;
	
	public static final boolean DEBUG_DRAW_GRID_MAP = false;
    public static final boolean DRAW_DEBUG_DAMAGE = false;
    /**
     * Prefixes the message, e.g. print("start") writes DEBUG: start to standard output; nothing is
     * written when PRINT is false.
     */
    static final void print(String x)
    {
        if(PRINT)
            System.out.println("DEBUG: " + x);
    }
}
