package defense;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import mengine.ResourceManager;

public class MapType {
	int id;
	String name; // not used
	int friction; // "weight" for the path finding
	boolean canBuild; // can a Tower be built here? 
	int img;
	
	/**
	 * Loads the image on every call, and returns null when loading fails.
	 */
	public Image getImage() {
		try {
			return  ResourceManager.getImage(img);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
