/*
 * Translates device key codes into game control bits. Each control owns one bit, and composite
 * masks such as SELECT, BACK, DIRECTION and QUADRANTS group them so callers can test several
 * controls with a single AND.
 */
package mengine;

/**
 * Class mapping a phone button (real or emulated) to a game control.
 */
public class KEYS
{

	public static final int KEY7 = 0x00000080;
	public static final int KEY9 = 0x00000200;
	public static final int KEY0 = 0x00000001;
	public static final int KEY1 = 0x00000002;
	public static final int KEY3 = 0x00000008;

	public static final int POUND = 0x00000400;
	public static final int STAR = 0x00000800;
	
	public static final int UP = 0x00000004;
	public static final int DOWN = 0x00000100;
	public static final int LEFT = 0x00000010;
	public static final int RIGHT = 0x00000040;
	public static final int FIRE = 0x00000020;
	
	public static final boolean INVERT_SOFTKEYS_LABELS = true;
	public static final int QUADRANTS = KEY1 | KEY3 | KEY7 | KEY9;
	public static final int LSOFTKEY = 0x00001000;
	public static final int RSOFTKEY = 0x00002000;
	/**
	 * Either FIRE or the left soft key counts as selection: code 53 maps to FIRE 0x20, and 0x20 &
	 * SELECT is nonzero.
	 */
	public static final int SELECT = FIRE | LSOFTKEY;
	public static final int BACK = RSOFTKEY;
	public static final int DIRECTION = UP | DOWN | LEFT | RIGHT;

	/**
	 * Maps a device key code to the game control bits; 0 if the key is not mapped.
	 */
	public static int getKeyMap(int keyCode){
		// Each case ORs in one bit, so the result has a single bit set, or is 0 for any unlisted
		// code.
		int mappedKeys = 0;
		// Several codes map to the same control; 48 to 57 are the digit characters '0' to '9', and
		// 35 and 42 are '#' and '*'.
		switch( keyCode ) {
			case -7:
			case 4:
			case 44:
				mappedKeys |= BACK;
				break;
			case -6:
			case 43:
				mappedKeys |= LSOFTKEY;
				break;
			case -5:
			case 23:
			case 53:
			case 66:
			case 160:
				mappedKeys |= FIRE;
				break;
			case -4:
			case 22:
			case 54:
				mappedKeys |= RIGHT;
				break;
			case -3:
			case 21:
			case 52:
				mappedKeys |= LEFT;
				break;
			case -2:
			case 20:
			case 56:
				mappedKeys |= DOWN;
				break;
			case -1:
			case 19:
			case 50:
				mappedKeys |= UP;
				break;
			case 7:
			case 48:
				mappedKeys |= KEY0;
				break;
			case 8:
			case 49:
				mappedKeys |= KEY1;
				break;
			case 10:
			case 51:
				mappedKeys |= KEY3;
				break;
			case 14:
			case 55:
				mappedKeys |= KEY7;
				break;
			case 16:
			case 57:
				mappedKeys |= KEY9;
				break;
			case 17:
			case 39:
			case 42:
				mappedKeys |= STAR;
				break;
			case 18:
			case 35:
			case 40:
				mappedKeys |= POUND;
				break;
		}
		return mappedKeys;
	}
}
