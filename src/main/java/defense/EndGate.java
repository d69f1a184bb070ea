/*
 * Represents the goal cell that enemies head for. Per-type stats, sprite sizes, animations and
 * sounds live in static arrays indexed by type, and these must be filled before a gate is built.
 * The constructor loads the type's sprite and frame sequence. While energy, which starts at 100,
 * stays positive, draw paints the sprite at its grid cell and advances the animation at most every
 * 20 ms.
 */
package defense;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import mengine.ResourceManager;

public class EndGate {

	private static final int INITIAL_ENERGY = 100;

        public static int[] ids,energies,widths,heights,images;
        public static int[][]animations;
        public static int[] soundsAttack;

        protected Node node;
        private Sprite img;
        private int[] framesAnimations;
        private int type;
        int energy = INITIAL_ENERGY;
	int enemiesComing = 0;

        public EndGate(int x, int y, int type) {
            this.type = type;
            this.node = new Node(x,y);
            if (img == null) {
                try {
                    // If loading fails, img stays null and the gate is never drawn.
                    img = ResourceManager.getSprite(images[type], widths[type], heights[type]);
                    framesAnimations = animations[type];
                    img.setFrameSequence(framesAnimations);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        /**
         * Set at construction, so the first frame change comes at least 20 ms after the gate is
         * created.
         */
        private long framerate = System.currentTimeMillis();

    public void draw(Graphics g){
        // Nothing is drawn once energy reaches zero, nor when the gate's image failed to load.
        if(energy > 0 && img != null){
            // Grid coordinates are scaled to pixels; a node at (3,5) with a boxSize of 16 is drawn
            // at (48,80).
            img.setPosition(node.x*Screen.boxSize, node.y*Screen.boxSize);
            img.paint(g);
            if (System.currentTimeMillis() - framerate > 20) {
				// advance the animation frame
				img.nextFrame();
				framerate = System.currentTimeMillis();
				
			}
        }

    }
    public void playSoundAttack() {
        // The second argument is the type offset by 10, so type 2 passes 12.
        Screen.soundManager.playSound(soundsAttack[type], type + 10);
    }
    
    public boolean isAlive(){
		return energy > 0;
	}
}
