/*
 * MIDlet entry point built on an Android Activity. startApp creates the single Screen on first
 * call, sizes it, starts it and runs it on its own thread; every call then makes it current.
 * pauseApp forwards to the Screen.
 */
package defense;

import android.app.Activity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import mengine.Constants;

public class MobileTowerDefense extends MIDlet 
{
	public static MobileTowerDefense midlet;
	private static Screen screen;
	public static Display display;
	
	public MobileTowerDefense(Activity activity) {
		super(activity);
		midlet = this;
		display = Display.getDisplay(this);
	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

	protected void pauseApp() {
		screen.gamePause();
	}

	protected void startApp() {
		// Later resumes reuse the existing Screen and thread.
		if (screen == null) {
			screen = new Screen();
			screen.setOriginalScreenSize(Constants.SCREEN_W, Constants.SCREEN_H);
			screen.gameStart();
			new Thread(screen).start();
		}
		display.setCurrent(screen);
	}

}
