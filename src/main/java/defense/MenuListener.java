package defense;

import mengine.IMenuListener;
import mengine.StateManager;
import mengine.VarsManager;

public class MenuListener implements IMenuListener {

public int getItemState(int menu, int item) {
	
	// in game state 9, item 2 stays hidden while no level has been unlocked
	if (StateManager.gameState != 9)
		return STATE_ENABLED;
	
	// Slot 3 is the highest unlocked level index, raised by Level.updateAttacks.
	if ( (item != 2) || (VarsManager.getValue(3) > 0) )
		return STATE_ENABLED;
	else  
		return STATE_HIDDEN;

}

}
