/*
 * Maps variable changes to settings: variable 0 toggles sound and 1 vibration (on only for value
 * 1), and 2 sets the current level index.
 */
package defense;

import mengine.IVariablesListener;
import mengine.SoundManager;

public class VarListener implements IVariablesListener {

    @Override
    public void varModified(int varnum, int oldValue, int newValue) {
        if (varnum == 0) {
            SoundManager.USE_SOUND = (newValue == 1);
        } else if (varnum == 1) {
            SoundManager.USE_VIBRATION = (newValue == 1);
        } else if (varnum == 2) {
            Screen.currentLevelIdx = newValue;
        }

    }
}
