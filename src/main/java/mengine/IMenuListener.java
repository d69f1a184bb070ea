package mengine;

/**
 * Listener to be informed of menu items state requests. 
 */
public interface IMenuListener {
	/**
	 * Values a listener returns from getItemState, one per item.
	 */
	public static final int STATE_ENABLED = 0;
	public static final int STATE_DISABLED = 1;
	public static final int STATE_HIDDEN = 2;
	
	/**
	 * Determines the state in which a menu item will be drawn.
	 * @param menuId Id of the menu to which the item belongs.
	 * @param itemId Identifier of the item being requested
	 * @return The state in which the item will be drawn.
	 */
	public int getItemState(int menuId, int itemId);
}
