/*
 * Runs a data-driven, paged list menu for game states. Parallel static arrays, indexed by the
 * active menu's position in states, describe each menu's title, header, items, item types, bound
 * variables and target states. updateMenu picks the menu for a game state and rebuilds the entry
 * list on a small stack. drawMenu then paints each frame: the box, soft keys, title, header, up to
 * a page of items, the selection sprite animation and the scroll arrows. processKeys and
 * pointerReleased move the shared selection, toggle yes/no values through VarsManager, or switch
 * game state through StateManager, clearing the updated flag so the next updateMenu rebuilds,
 * while an IMenuListener marks items hidden or disabled.
 */
package mengine;

import defense.MenuListener;
import defense.VarListener;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Menus
{
	/**
	 * Entry lists keep the title text id in slot 0 and the header in slot 1, so item k of a menu
	 * lives at entry FIRST_ENTRY+k and per-item arrays are read at index entry-FIRST_ENTRY.
	 */
	public static final int 	FIRST_ENTRY = 2;
	/**
	 * Palette indices handed to the font's drawString for unselected, selected and disabled item
	 * text.
	 */
	public static final int 	PALETTE_MENU_INACTIVE = 4;
	public static final int 	PALETTE_MENU_ACTIVE = 5;
	public static final int 	PALETTE_MENU_LOCKED = 6;
	/**
	 * Text ids of the current entry list, kept equal to the top of menuEntriesStack or null.
	 */
	static int[] 		menuEntries;
	/**
	 * Current value of each entry's variable, aligned with menuEntries; slots 0 and 1 stay 0.
	 */
	static int[] 		menuValues;
	/**
	 * Stack of entry lists whose top index is iMenu, -1 meaning empty; pop and clear null every
	 * slot above iMenu.
	 */
	static int[] 		menuEntriesStack[] = new int[5][]; 
	
	//<prefs>
	
	static Image botOk,botCancel;
	static final int 	MAX_SUBMENU_LEVELS		= 5;
	/**
	 * Rows visible at once; paging, touch hit tests and arrow placement all use it.
	 */
	static int 			MAX_ITEMS_BY_PAGE 		= 6;
	
	/**
	 * The per-menu tables below are parallel arrays indexed by idx, the position of the menu's
	 * game state in states.
	 */
	public static int[][]	menuItems;
	public static int 		menuSelectionImage[];
	public static int[][] 	menuSelectionAnimStart;
	public static int[][] 	menuSelectionAnimLoop;
	public static int[][] 	menuSelectionAnimEnd;
	public static int[] 		menuBackgrounds;
	public static int[] 		titles;
	public static int[] 		headers;
	/**
	 * Set once updateMenu has built the entries for the current state; cleared on every state
	 * change so the next call rebuilds.
	 */
	static private boolean 	updated;
	public static int[] 		states;
	public static int[] 		backStates;
	/**
	 * Target game state per item; 1 means the item leads nowhere, which also hides the OK soft
	 * key.
	 */
	public static int[][]	menuNextStates;
	/**
	 * 0 marks a normal choice item and 1 a yes/no item drawn with two small buttons.
	 */
	public static int[][] 	menuItemType;
	/**
	 * Variable id per item, read when entries are pushed and written on selection or toggle.
	 */
	public static int[][]	menuItemVars;
	static int 			iMenu = -1;
	/**
	 * Index into menuEntries of the selected entry.
	 */
	static int 			menuEntrySelected = 1;
	/**
	 * Index of the active menu in states, or -1 when the game state has no menu.
	 */
	private static int 		idx;
	/**
	 * Entry index shown in the top row of the visible page.
	 */
	private static int 		firstItemToDraw = FIRST_ENTRY;
	/**
	 * Selection sprite per menu, created lazily by drawMenu and kept across rebuilds.
	 */
	public static Sprite[] 	spriteSelection;
	
	static private IMenuListener menuListener;
	private static IVariablesListener varListener;
	
	private static final boolean USE_IMAGES_FOR_ITEMS = false;
	
	//</prefs>
	
	static void pushMenuEntries(int[] menuEntriesHeader)
	{
		// Pushing resets selection and scroll to the first item and reloads every item's value
		// from menuItemVars of the current idx, so idx must already point at the menu being
		// pushed, as updateMenu ensures.
		if (iMenu < menuEntriesStack.length)
		{
			//guarda el viejo estado de currentMenu
			menuEntriesStack[++iMenu] = menuEntriesHeader;
			menuEntries = menuEntriesStack[iMenu];
			menuEntrySelected = FIRST_ENTRY;
			firstItemToDraw = FIRST_ENTRY;
			
			menuValues = new int[menuEntriesHeader.length];
			for (int i = FIRST_ENTRY; i < menuValues.length; i++)
			{
				// Entry i maps to item i-FIRST_ENTRY: for a title, a header and 3 items, entries
				// 2..4 read variables 0..2.
				menuValues[i] = VarsManager.getValue(menuItemVars[idx][i-FIRST_ENTRY]);
			}
		}
	}
	
	static void pushMenuImages(int[] images2)
	{
		// Null becomes an empty array, so images is never null.
		if (images2 != null)
			images = images2;
		else
			images = new int[0];
	}
	
	static void popMenuEntries()
	{
		if (iMenu >= 0)
		{
			// Clearing the popped slot keeps every slot above iMenu null.
			menuEntriesStack[iMenu--] = null;
			if (iMenu >= 0)
				menuEntries = (menuEntriesStack[iMenu]);
			else
				menuEntries = null;
			// Popping does not restore the parent list's selection or scroll position.
			menuEntrySelected = FIRST_ENTRY;
		}
	}
	
	static void clearMenuEntries()
	{
		while (iMenu >= 0)
			menuEntriesStack[iMenu--] = null;
		// After the loop iMenu is -1 and slot 0 has just been cleared, so menuEntries ends up
		// null.
		menuEntries = (menuEntriesStack[iMenu+1]);
		menuEntrySelected = FIRST_ENTRY;
		pushMenuImages(null);
	}
	
	static boolean isMenuEmpty()
	{
		return iMenu == -1;
	}
	
	/**
	 * Entry selected before the last move; drawMenu plays the selection sprite's closing sequence
	 * on it.
	 */
	static int previousSelection = 0;
	
	static void nextMenuEntry()
	{
		if (menuEntriesStack != null)
		{
			previousSelection = menuEntrySelected;
			if (menuEntrySelected < menuEntries.length-1)
			{
				// Past the first page the window scrolls with the selection. With top row 2 and
				// selection 7, one step gives selection 8 and top row 3; the test 3 > 8-6+1 fails,
				// so rows 3..8 stay on screen.
				if (menuEntrySelected > MAX_ITEMS_BY_PAGE)
				{
					menuEntrySelected++;
					firstItemToDraw++;
					if (firstItemToDraw > menuEntrySelected-MAX_ITEMS_BY_PAGE + 1)
						firstItemToDraw--;
				}
				else
				{
					menuEntrySelected++;
				}
			}
			else
			{
				// From the last entry the selection wraps to the first item and the page returns
				// to the top.
				menuEntrySelected = FIRST_ENTRY;
				firstItemToDraw = FIRST_ENTRY;
			}
			
			// A menu with no selection image, or one not drawn yet, has no sprites to animate.
			if (spriteSelection[idx] != null)
			{
				// The closing-animation sprite is created on demand and reused until drawMenu
				// drops it when its sequence ends.
				if (spritePreviousSelection == null)
				{
					try
					{
						spritePreviousSelection = ResourceManager.getSprite(menuSelectionImage[idx], 30, 30);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				spritePreviousSelection.setFrameSequence(menuSelectionAnimEnd[idx]);
				spritePreviousSelection.setFrame(0);
				
				// The current sprite restarts its opening sequence, which drawMenu swaps for the
				// loop sequence once it finishes.
				spriteSelection[idx].setFrameSequence(menuSelectionAnimStart[idx]);
			}
			// Landing on a hidden entry triggers another step in the same direction, so the menu
			// needs at least one visible item for the recursion to stop.
			if (getMenuListener().getItemState(idx, menuEntrySelected) == IMenuListener.STATE_HIDDEN)
				nextMenuEntry();
		}
	}
	
	static void previousMenuEntry()
	{
		if (menuEntries != null)
		{
			previousSelection = menuEntrySelected;
			// Moving up inside the page only changes the selection; stepping above the top row
			// scrolls so that the new selection becomes the top row.
			if (menuEntrySelected > firstItemToDraw)
			{
				menuEntrySelected--;
			}
			else
			{
				menuEntrySelected--;
				if (menuEntrySelected < FIRST_ENTRY)
				{
					// Wrapping up from the first item selects the last entry and shows the last
					// page: with 10 entries (8 items) the top row becomes 9-6+1 = 4, showing
					// entries 4..9.
					menuEntrySelected = menuEntries.length-1;
					if (menuEntries.length > MAX_ITEMS_BY_PAGE + FIRST_ENTRY)
						firstItemToDraw = menuEntrySelected-MAX_ITEMS_BY_PAGE + 1;
					else
						firstItemToDraw = FIRST_ENTRY;
				}
				else
				{
					firstItemToDraw = menuEntrySelected;
				}
			}
			
			if (spriteSelection[idx] != null)
			{
				if (spritePreviousSelection == null)
				{
					try
					{
						spritePreviousSelection = ResourceManager.getSprite(menuSelectionImage[idx], 30, 30);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				spritePreviousSelection.setFrameSequence(menuSelectionAnimEnd[idx]);
				spritePreviousSelection.setFrame(0);
				
				spriteSelection[idx].setFrameSequence(menuSelectionAnimStart[idx]);
			}
			// Same skip of hidden entries as in nextMenuEntry, moving upward.
			if (getMenuListener().getItemState(idx, menuEntrySelected) == IMenuListener.STATE_HIDDEN)
				previousMenuEntry();
		}
	}
	
	public static void drawMenu(Graphics g, int menuW, int menuH, int menuColor, int outlineColor)
	{
		if (!USE_IMAGES_FOR_ITEMS)
		{
			int xPos, yPos;
	
			// A selection image id of 0 means the menu marks its selection with text markers
			// instead of a sprite.
			if (menuSelectionImage[idx] != 0 && spriteSelection[idx] == null)
			{
				try
				{
					spriteSelection[idx] = ResourceManager.getSprite(menuSelectionImage[idx], 30, 30);
					spriteSelection[idx].setFrameSequence(menuSelectionAnimStart[idx]);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			// Keeps the selection off hidden entries, for example after the listener hides the
			// selected item.
			while (getMenuListener().getItemState(idx, menuEntrySelected) == IMenuListener.STATE_HIDDEN)
			{
				nextMenuEntry();
			}
			
			// The box is centered; with the sizes passed by drawMenu(g, gameState),
			// (SCREEN_W-(SCREEN_W-1))/2 is 0 in integer division, so it starts at the screen
			// origin.
			xPos = (Constants.SCREEN_W-menuW)/2;
			yPos = (Constants.SCREEN_H-menuH)/2;
			
			// The clip is one pixel larger than the box because drawRect covers width+1 by
			// height+1 pixels, which keeps the outline's right and bottom edges.
			g.setClip(xPos, yPos, menuW+1, menuH+1);
			if (menuBackgrounds[idx] != 0)
			{
				try
				{
					// The background image is drawn at the screen origin, not at the box position.
					g.drawImage(ResourceManager.getImage(menuBackgrounds[idx]), 0, 0, 0);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				g.setColor(menuColor);
				g.fillRect(xPos, yPos, menuW, menuH);
			}
			
			g.setColor(outlineColor);
			g.drawRect(xPos, yPos, menuW, menuH);
			
			if (menuEntries != null)
			{
				int nEntries = getEntriesCount();
				// OK is offered only when the list has at least one item, Back unless the menu's
				// back state is 1.
				boolean allowOk = nEntries > FIRST_ENTRY;
				boolean allowBack = backStates[idx] != 1;
				// Passing the screen width as the soft-key band width puts OK at the left edge and
				// Cancel at the right edge; see drawSoftkeys.
				int centerX = Constants.SCREEN_W;
				drawSoftkeys(g, allowOk, allowBack, centerX, Constants.SCREEN_H, 0, 0, false);
				
				//draw title
				if (nEntries > 0 && menuEntries[0] != 0)
				{
					FontsManager.fontBig.underlineColor = 0xE3E8CE;
					FontsManager.fontBig.drawString(g, menuEntries[0], Constants.SCREEN_HALF_W, yPos+12, Graphics.HCENTER);
					FontsManager.fontBig.underline = false;
				}
				
				//draw header
				if (nEntries > 1 && menuEntries[1] != 0)
				{
					if (menuEntries[0] == 0)
						FontsManager.fontBig.drawString(g, menuEntries[1], Constants.SCREEN_HALF_W, yPos+36, Graphics.HCENTER);
					else
						FontsManager.font.drawWrappedString(g,menuEntries[1], Constants.SCREEN_HALF_W, yPos+36, Graphics.HCENTER, menuW-10);
				}
				
				int _xPos = Constants.SCREEN_HALF_W;
				// Rows start where getYFirstItem centers them and advance by getEntryHeight.
				int _yPos = getYFirstItem(nEntries);
				int anchor = Graphics.HCENTER;// centrado
				int nItem = 0;
				
				// The arrow image is loaded on the first draw; the touch hit tests read its
				// height, so they rely on a draw having happened.
				if (imgUp == null)
					imgUp = ResourceManager.getImage("/data/arrow_up.png");
				if (firstItemToDraw > FIRST_ENTRY)
				{
					// The up arrow sits just above the first row whenever earlier entries are
					// scrolled off.
					g.drawImage(imgUp, Constants.SCREEN_HALF_W, _yPos - 2, Graphics.BOTTOM | Graphics.HCENTER);
				}
				for (int k = firstItemToDraw ; k < nEntries; k++)
				{
					//el IMenuListener puede indicar items HIDDEN, y deben saltearse
					if (getMenuListener().getItemState(idx, k) == IMenuListener.STATE_HIDDEN)
						continue;
					
					nItem++;
					// Only visible items are counted, so at most one page of rows is drawn from
					// firstItemToDraw on.
					if (nItem > MAX_ITEMS_BY_PAGE)
						break;
					String strEntry = ResourceManager.getText(menuEntries[k]);
					// Yes/no items end their text at screen center so their two buttons fit to its
					// right.
					if (menuItemType[idx][k-FIRST_ENTRY] == 1)
					{
						anchor = Graphics.RIGHT;
						_xPos = Constants.SCREEN_HALF_W;
					}
					else
						anchor = Graphics.HCENTER;
					
					
					if (k == menuEntrySelected)
					{
						if (spriteSelection[idx] != null)
						{
							// The opening sequence has finished (the current sequence has its
							// length and sits on its last frame), so the looping sequence takes
							// over.
							if (spriteSelection[idx].getFrameSequenceLength() == menuSelectionAnimStart[idx].length &&
								spriteSelection[idx].getFrame() == menuSelectionAnimStart[idx].length-1)
							{
								spriteSelection[idx].setFrameSequence(menuSelectionAnimLoop[idx]);
							}
							// The sprite sits 35 pixels left of the text's left edge: the text
							// width is halved for centered text and taken whole for right-aligned
							// text, then 30 for the sprite frame and 5 for the gap.
							spriteSelection[idx].setPosition(_xPos-FontsManager.fontBig.getLineW(strEntry.getBytes(), 0)/(anchor==Graphics.HCENTER?2:1) - 30- 5, _yPos - 5);
							
							spriteSelection[idx].paint(g);
							spriteSelection[idx].nextFrame();
							if (getMenuListener().getItemState(idx, k) == IMenuListener.STATE_DISABLED)
								FontsManager.fontBig.drawString(g, strEntry, _xPos, _yPos, anchor, Menus.PALETTE_MENU_LOCKED);
							else
								FontsManager.fontBig.drawString(g, strEntry, _xPos, _yPos, anchor, Menus.PALETTE_MENU_ACTIVE);
						}
						else
						{
							// Without a sprite the selected entry is wrapped in > and < markers.
							FontsManager.fontBig.drawString(g, ">"+strEntry+"<", _xPos, _yPos, anchor, Menus.PALETTE_MENU_ACTIVE);
						}
					}
					else
					{
						if (k == previousSelection)
						{
							if (spritePreviousSelection != null)
							{
								spritePreviousSelection.setPosition(_xPos-FontsManager.fontBig.getLineW(strEntry.getBytes(), 0)/(anchor==Graphics.HCENTER?2:1) - 30- 5, _yPos - 5);
								spritePreviousSelection.paint(g);
								spritePreviousSelection.nextFrame();
								// Frame 0 after nextFrame means the closing sequence wrapped
								// around, so the sprite is dropped and recreated on the next move.
								if (spritePreviousSelection.getFrame() == 0)
									spritePreviousSelection = null;
							}
						}
						
						if (getMenuListener().getItemState(idx, k) == IMenuListener.STATE_DISABLED)
							FontsManager.fontBig.drawString(g, strEntry, _xPos, _yPos, anchor, Menus.PALETTE_MENU_LOCKED);
						else
							FontsManager.fontBig.drawString(g, strEntry, _xPos, _yPos, anchor, Menus.PALETTE_MENU_INACTIVE);
					}
					
					if (menuItemType[idx][k-FIRST_ENTRY] == 1)
					{
						Image bot1 = Menus.getBotOkSmall();
						Image bot2 = Menus.getBotCancelSmallDisabled();
						// A value of 0 lights the no button and dims yes; any other value lights
						// yes and dims no.
						if (menuValues[k] == 0)
						{
							bot1 = Menus.getBotOkSmallDisabled();
							bot2 = Menus.getBotCancelSmall();
						}
						
						// Both buttons are centered vertically on the text line.
						g.drawImage(bot1, _xPos+3, FontsManager.fontBig.charH/2+_yPos-bot1.getHeight()/2, 0);
						g.drawImage(bot2, _xPos+3 + bot1.getWidth() + 2, FontsManager.fontBig.charH/2+_yPos-bot2.getHeight()/2, 0);
						
					}
					_yPos+=getEntryHeight();
				}
				
				// The down arrow appears while more than a page of entries remains from the top
				// row, drawn just below the last painted row.
				if (firstItemToDraw < menuEntries.length-MAX_ITEMS_BY_PAGE)
				{
					g.drawRegion(imgUp, 0, 0, imgUp.getWidth(), imgUp.getHeight(), Sprite.TRANS_MIRROR_ROT180, Constants.SCREEN_HALF_W, _yPos, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}
	
	private static int getEntryHeight()
	{
		// Row pitch shared by drawing and touch hit tests.
		return 24;
	}

	/**
	 * Centers the item block, at most a page of rows, on a 320-pixel screen. With 6 entries (4
	 * items) the block is 4*24-12 = 84 high and starts at (320-84)/2 = 118.
	 */
	private static int getYFirstItem(int nEntries)
	{
		int _yPos;
		int contentH = Math.min(nEntries-FIRST_ENTRY, MAX_ITEMS_BY_PAGE)*2*12 - 12;
		_yPos = (Constants.SCREEN_H-contentH)/2;
		
		return _yPos;
	}

	private static int getEntriesCount()
	{
		int nEntries = 0;
		// Counting stops at the first zero text id, so a zero title gives 0 and a zero header
		// gives 1, and entries after a zero item are not counted.
		while (nEntries < menuEntries.length && menuEntries[nEntries] != 0)
		{
			nEntries++;
		}
		return nEntries;
	}
	
	public static void drawSoftkeys(Graphics g, boolean allowOk, boolean allowBack, int menuW, int menuH, int marginLeft, int marginBottom, boolean smallVersion)
	{
		Image ok;
		Image cancel;
		if (!smallVersion)
		{
			// Both large buttons are loaded together on first use.
			if (Menus.botOk == null)
			{
				botOk = ResourceManager.getImage("/data/bot_ok.png");
				botCancel = ResourceManager.getImage("/data/bot_cancel.png");
			}
			ok = botOk;
			cancel = botCancel;
		}
		else
		{
			ok = getBotOkSmall();
			cancel = getBotCancelSmall();
		}
		
		//si el item actual no lleva a otro estado, no mostrar el boton ok
		if (menuNextStates != null && menuNextStates.length > 0)
		{
			if (idx >= 0 && menuNextStates[idx].length > 0)
			{
				// The OK key is hidden when the selected item's next state is 1, since activating
				// it would change nothing.
				if (menuEntrySelected >= FIRST_ENTRY &&
					menuNextStates[idx][menuEntrySelected-FIRST_ENTRY] == 1)
				{
					allowOk = false;
				}
			}
		}
		
		if(allowBack)
		{
			// Cancel is right-aligned at the right end of a menuW-wide band centered on screen and
			// OK left-aligned at its left end, both raised marginBottom above menuH.
			g.drawImage(cancel,menuW/2+Constants.SCREEN_HALF_W - cancel.getWidth()-marginLeft,menuH-cancel.getHeight()-marginBottom,0);
		}
		if(allowOk)
		{
			g.drawImage(ok,Constants.SCREEN_HALF_W-menuW/2+marginLeft,menuH-ok.getHeight()-marginBottom,0);
		}
	}
	private static Image imgUp;
	
	protected static Image getBotCancelSmall()
	{
		return ResourceManager.getImage("/data/subbot_no_activo.png");
	}
	protected static Image getBotCancelSmallDisabled()
	{
		return ResourceManager.getImage("/data/subbot_no_inactivo.png");
	}
	
	protected static Image getBotOkSmall()
	{
		return ResourceManager.getImage("/data/subbot_si_activo.png");
	}
	
	protected static Image getBotOkSmallDisabled()
	{
		return ResourceManager.getImage("/data/subbot_si_inactivo.png");
	}
	
	static Sprite spritePreviousSelection;
	
	public static void updateMenu(int gameState)
	{
		if (!updated)
		{
			// Linear search for the menu whose state equals gameState; with no match idx stays -1
			// and updated stays false, so later calls search again.
			idx = -1;
			for (int i = 0; i < states.length; i++)
			{
				if (states[i] == gameState)
				{
					idx = i;
					break;
				}
			}
			if (idx < 0)
				return;
			
			// The entry list is title, header, then the menu's items, so a menu with 3 items gives
			// 5 entries.
			int[] list = new int[menuItems[idx].length + FIRST_ENTRY];
			list[0] = titles[idx];
			list[1] = headers[idx];
			System.arraycopy(menuItems[idx], 0, list, FIRST_ENTRY, menuItems[idx].length);
			// Clearing before pushing leaves one level on the stack per state.
			clearMenuEntries();
			pushMenuEntries(list);
			updated = true;
		}
	}
	
	public static void drawMenu(Graphics g, int gameState)
	{
		// Draws only when the last updateMenu matched this state.
		if (idx >= 0 && states[idx] == gameState)
		{
			drawMenu(g, Constants.SCREEN_W-1,Constants.SCREEN_H-1,0,0);
		}
	}
	
	/**
	 * One action per call; when several bits are set, the first tested wins. RIGHT sets a yes/no
	 * item to 0 and LEFT sets it to 1; other item types ignore both.
	 */
	public static void processKeys(int keysPressed, int gameState)
	{
		if (states != null)
		{
			if (idx >= 0 && states[idx] == gameState)
			{
				if ((keysPressed & KEYS.UP) != 0)
				{
					previousMenuEntry();
				}
				else if((keysPressed & KEYS.DOWN) != 0)
				{
					nextMenuEntry();
				}
				else if((keysPressed & KEYS.FIRE) != 0)
				{
					onItemPressed();
				}
				else if((keysPressed & KEYS.RIGHT) != 0)
				{
					if (isYesNoMenu())
					{
						// The variable and the cached value change together, so the drawn buttons
						// match the stored value.
						VarsManager.setValue(menuItemVars[idx][menuEntrySelected-FIRST_ENTRY], 0);
						menuValues[menuEntrySelected] = 0;
					}
				}
				else if((keysPressed & KEYS.LEFT) != 0)
				{
					if (isYesNoMenu())
					{
						VarsManager.setValue(menuItemVars[idx][menuEntrySelected-FIRST_ENTRY], 1);
						menuValues[menuEntrySelected] = 1;
					}
				}
				else if((KEYS.BACK & keysPressed) != 0)
				{
					// Clearing updated lets the next updateMenu rebuild; a back state of 1 means
					// Back changes no state.
					updated = false;
					if (backStates[idx] != 1)
						StateManager.setGameState(backStates[idx]);
				}
			}
		}
	}

	private static void onItemPressed()
	{
		// Disabled items ignore activation; for a normal item its variable receives the item's
		// position, so choosing entry 4 writes 2.
		if (getMenuListener().getItemState(idx, menuEntrySelected) != IMenuListener.STATE_DISABLED)
		{
			//asignarle el valor actual al valor de la variable
			if (isNormalMenu())
				VarsManager.setValue(menuItemVars[idx][menuEntrySelected-FIRST_ENTRY], menuEntrySelected-FIRST_ENTRY);
			int next = menuNextStates[idx][menuEntrySelected-FIRST_ENTRY];
			// A next state of 1 keeps this menu; any other value switches state and clears updated
			// so the new state's menu is rebuilt.
			if (next != 1)
			{
				updated = false;
				StateManager.setGameState(next);
			}
		}
	}

	private static boolean isYesNoMenu()
	{
		// Tests the type of the selected item, not of the whole menu.
		return menuItemType[idx][menuEntrySelected-FIRST_ENTRY] == 1;
	}
	
	public static IVariablesListener getVarListener()
	{
		// Listeners are created on first request and shared afterwards.
		if (varListener == null)
		{
			varListener = new VarListener();				
		}
		return varListener;
	}
	
	public static IMenuListener getMenuListener()
	{
		if (menuListener == null)
		{
			menuListener = new MenuListener();
		}
		return menuListener;
	}

	private static int[] 	images = new int[0];
	
	public static boolean pointerReleased(int x, int y, int gameState)
	{
		// Returns true whenever this state owns the menu, even if the touch hit nothing, so false
		// tells the caller to handle the touch itself.
		boolean processed = true;
		
		if(states == null)
		{
			processed = false;
		}
		
		if(processed)
		{
			if(idx < 0 || states[idx] != gameState)
			{
				processed = false;
			}
		}
		
		if(processed)
		{
			// Arrow touches are tested first, and those tests already move the selection, so item
			// hit testing runs only when neither arrow was hit.
			if(!isUpBtnTouched(x, y, gameState) && !isDownBtnTouched(x, y, gameState))
			{
				int selectedEntry = firstItemToDraw;
				int nEntries = getEntriesCount();
				boolean itemPressed = false;
				
				int _yPos = getYFirstItem(nEntries);
				
				//toque sobre las flechas de desplazamiento
				if (firstItemToDraw > FIRST_ENTRY)
				{
					if (y >= _yPos - 2 - imgUp.getHeight() && y <= _yPos - 2)
						itemPressed = true;
				}
				else if (firstItemToDraw < menuEntries.length-MAX_ITEMS_BY_PAGE
						&& y >= _yPos + getEntryHeight()*MAX_ITEMS_BY_PAGE
						&& y <= _yPos + getEntryHeight()*MAX_ITEMS_BY_PAGE + imgUp.getHeight())
				{
					itemPressed = true;
				}
				
				if (!itemPressed)
				{
					//Verifica las coordenadas del press
					for (int k = firstItemToDraw ; k < nEntries; k++)
					{
						//el IMenuListener puede indicar items HIDDEN, y deben saltearse
						if (getMenuListener().getItemState(idx, selectedEntry) == IMenuListener.STATE_HIDDEN)
						{
							// Hidden entries are skipped without advancing y, matching the layout
							// drawMenu uses.
							selectedEntry ++;
							continue;
						}
						
						// Rows are 24 high with inclusive bounds: with the first row at 118, y =
						// 150 misses 118..142 and hits 142..166, selecting firstItemToDraw+1 when
						// neither entry is hidden.
						if(y >= _yPos && y <= _yPos + getEntryHeight())
						{
							itemPressed = true;
							break;
						}
						_yPos+=getEntryHeight();
						
						selectedEntry++;
						if(selectedEntry >= nEntries)
						{
							// Running past the last entry restarts the scan at the top row and its
							// y position.
							selectedEntry = firstItemToDraw;
							_yPos = getYFirstItem(nEntries);
						}
					}
				}
				
				if(itemPressed)
				{
					// The hit row becomes the selection before acting, so the toggle or
					// onItemPressed works on it.
					menuEntrySelected = selectedEntry;
					
					if(isYesNoMenu())
					{
						//	aplicar cambios
						int newValue;
						
						// A touch flips a yes/no item: 0 becomes 1, and any other value becomes 0.
						if(menuValues[menuEntrySelected] == 0)
						{
							newValue = 1;
						}
						else
						{
							newValue = 0;
						}
						
						VarsManager.setValue(menuItemVars[idx][menuEntrySelected - FIRST_ENTRY], newValue);
						menuValues[menuEntrySelected] = newValue;
					}
					else
					{
						// Other items act as if FIRE had been pressed.
						onItemPressed();
					}
				}
			}
		}
		
		return processed;
	}
	
	public static boolean isUpBtnTouched(int x, int y, int gameState)
	{
		boolean processed = true;
		boolean touchedUp = false;
		
		if(states == null)
		{
			processed = false;
		}
		
		if(processed)
		{
			if(idx < 0 || states[idx] != gameState)
			{
				processed = false;
			}
		}
		
		if(processed)
		{
			int nEntries = getEntriesCount();
			int _yPos = getYFirstItem(nEntries);
			
			//Verifica si se toco la flecha hacia arriba
			if(Menus.firstItemToDraw > FIRST_ENTRY)
			{
				// Only y is tested and x is ignored; the band ends 2 pixels above the first row,
				// where drawMenu paints the arrow, and imgUp must already have been loaded by
				// drawMenu.
				if(y >= _yPos - 2 - imgUp.getHeight() && y <= _yPos-2)
				{
					touchedUp = true;
					previousMenuEntry();
				}
			}
		}
		
		return processed && touchedUp;
	}
	
	public static boolean isDownBtnTouched(int x, int y, int gameState)
	{
		boolean processed = true;
		boolean touchedDown = false;
		
		if(states == null)
		{
			processed = false;
		}
		
		if(processed)
		{
			if(idx < 0 || states[idx] != gameState)
			{
				processed = false;
			}
		}
		
		if(processed)
		{
			int nEntries = getEntriesCount();
			int _yPos = getYFirstItem(nEntries);
					
			//Verifica si se toco la flecha hacia abajo
			if(firstItemToDraw < menuEntries.length-MAX_ITEMS_BY_PAGE)
			{
				// The band starts a full page of rows below the first row and is one arrow image
				// tall.
				if(y >= _yPos + getEntryHeight()*MAX_ITEMS_BY_PAGE && y <= _yPos + getEntryHeight()*MAX_ITEMS_BY_PAGE + imgUp.getHeight())
				{
					touchedDown = true;
					nextMenuEntry();
				}			
			}
		}
		
		return processed && touchedDown;
	}

	private static boolean isNormalMenu()
	{
		// Type 0 marks a normal choice item.
		return menuItemType[idx][menuEntrySelected-FIRST_ENTRY] == 0;
	}
}
