/*
 * Moves one enemy along a grid path from its start gate's node toward an end gate's node, searched
 * with AStar and searched again from the node it is heading for. It draws the enemy with a
 * direction-dependent sprite animation and a short blood splash after hits. Per-type stats come
 * from the static arrays, indexed by the type given to the constructor, so those arrays must be
 * filled before any enemy is built. move steps the enemy toward the next node center at a rate cut
 * by friction and setRetarder. hurt, attack and findNewEndGate change lives, gate energy and the
 * target gate, while setEndGate and die keep each gate's enemiesComing count in step.
 */
package defense;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mengine.ResourceManager;
import mengine.StateManager;

public class Enemy extends Actor {

   	public static int[] ids;
	public static int[] images;
	public static int[] widths;
	public static int[] heights;
	public static int[] speeds;
	public static int[] energies;
	
	public static int[] attacks;
	public static int[] attackIntervals;
	public static int[] golds;
	public static int[] scores;
	
	public static int[] pathMethod;
	
	public static int[] soundsStart;
	/**
	 * A value of 1 lets terrain or object friction slow the enemy in move; any other value ignores
	 * friction.
	 */
	public static int[] hasFrictions;
	
	/**
	 * Frame sequences per type for moving up, down and right; moving left reuses the right
	 * sequence with the sprite mirrored.
	 */
	public static int[][] animsUp;
	public static int[][] animsDown;
	public static int[][] animsRight;

	public static Image bloodGroundImg = ResourceManager.getImage(GAME.BLOOD_GROUND_PNG_FILE); 
	
	public static final int MOVE_UP = 1;
	public static final int MOVE_DOWN = 2;
	public static final int MOVE_LEFT = 4;
	public static final int MOVE_RIGHT = 8;
	/**
	 * Bit flags: direction can hold one horizontal and one vertical bit at once, e.g. MOVE_RIGHT |
	 * MOVE_DOWN = 10 for a diagonal step.
	 */
	public static final int MOVE_VERTICAL = MOVE_UP | MOVE_DOWN;
	public static final int MOVE_HORIZONTAL = MOVE_LEFT | MOVE_RIGHT;	
	
	
	/**
	 * Pixel center of path[curNode], the node the enemy is heading for, computed as node x * boxW
	 * + boxHalfW.
	 */
	private int curNodeCenterX;
	private int curNodeCenterY;	
	/**
	 * The sequence last given to the sprite, compared by reference so the animation is reset only
	 * when the needed sequence changes.
	 */
	private int[] currentFrameSequence;	
	EndGate endGate;
	
	private Node endNode;

	public static final int WALKING = 1;
	public static final int ATTACKING = 2;
	public static final int STOP = 3;
	
	public int state;
	Sprite sprite = null;
	
	public int direction = 0;	
	private boolean startMoving = false;
	public boolean pathEnded = false;
	
	private Node[] path;
	private int curNode = 0;
	
	/**
	 * Frame divisor set by setRetarder and kept at least 1 there; retarderTimer counts move calls
	 * until it goes back to 1.
	 */
	public int movementRetarder = 1;
	public int retarderTimer = 0;
	
	private final int BLOOD_DURATION = 2;
	/**
	 * Set to BLOOD_DURATION by hurt and counted down once per draw.
	 */
	private int bloodTimer = 0;
	/**
	 * Time in milliseconds of the last animation frame change.
	 */
	private long framerate = System.currentTimeMillis();

	
	StartGate startGate;
	private Node startNode;
	
	//lives the enemy started with
	public int initialLives;
	
	public int rLives;

	int attackValue;
	int attackInterval;	
	
	private boolean useDamage;
	private boolean useFriction;
	private boolean hasFriction;
	
private AStar astar;
	/**
	 * Screen.frameCounter value of the last hit on the end gate; it starts at 0.
	 */
	private long lastFrameAttack;
	public int speed;
	private int type;
	
	public Enemy(StartGate startGate, int lives, int _type) {
		this(startGate, null, lives, _type);
	}
	
	public Enemy(StartGate startGate, EndGate endGate, int lives, int _type) {
		super(0,0, widths[_type], heights[_type]);		
		// Zero lives become one, so a new enemy never starts with isAlive false.
		if (lives == 0)
			lives = 1;
		
		// findNewEndGate runs before startNode and astar are set, so its updatePath call stops at
		// the null startNode check; the path is searched by the updatePath call at the end.
		if (endGate != null) {
			this.setEndGate(endGate);
		}else {
			findNewEndGate();				
		}
		

		this.startGate = startGate;
		//start position		
		startNode = startGate.node;
		
		this.initialLives = lives;
		this.rLives = lives;
		this.attackValue = attacks[_type];
		
		this.attackInterval = attackIntervals[_type];
		// pathMethod 2 or 3 makes the search weigh tower damage, 1 or 3 friction; e.g. 3 turns on
		// both and 0 neither.
		this.useDamage = (pathMethod[_type] == 2) || (pathMethod[_type] == 3);
		this.useFriction = (pathMethod[_type] == 1) || (pathMethod[_type] == 3);
		this.hasFriction = (hasFrictions[_type] == 1);
		astar = new AStar(Screen.map);
		this.speed = speeds[_type];
		this.type = _type;		
		
		// If loading fails, the error is printed and sprite stays null.
		try {

			sprite = ResourceManager.getSprite(images[_type], w, h);
		}catch(Exception e) {
			System.err.println("Error: Enemy type" +_type+ " w:"+w+" h:"+h+" lives:"+lives);
			e.printStackTrace();
		}
		
		updatePath();
	}
	
	/**
	 * Searches a path to endNode and resets curNode to 0. The first search starts at startNode;
	 * after that it starts from path[curNode]. Nothing happens once the path has ended or while
	 * the start or end node is missing.
	 */
	public void updatePath() {
		if ( (!pathEnded) && (endNode != null) && (startNode != null)) {
			
			if ((path == null) && (!startMoving)) {
				
				path = astar.findPath(startNode, endNode, useDamage, useFriction);
			}else if (path != null) {
				// Later calls search again from the node the enemy is heading for. If the search
				// returns null, path becomes null: move and later calls then do nothing.
				path = astar.findPath(path[curNode], endNode, useDamage, useFriction);
			}
			if (path != null) {
				curNode = 0;
				// Center of the node's cell, e.g. node x 3 with boxW 16 and boxHalfW 8 gives 3 *
				// 16 + 8 = 56.
				curNodeCenterX = path[curNode].x * boxW + boxHalfW;
				curNodeCenterY = path[curNode].y * boxH + boxHalfH;	
				
				// Only the first successful search snaps the enemy onto the first node; later
				// searches leave it where it is.
				if ( (!startMoving)) {
					setAbsPos(curNodeCenterX - w/2, curNodeCenterY - h/2);				
					startMoving = true;
				}
			
			}
			
		}
	}
	
	public Node[] getPath() {
		return path;
	}
	
	public void setPath(Node[] p) {
		path = p;
	}
	
	
	/**
	 * Throws if path is null, e.g. after a search that found nothing.
	 */
	public Node getCurrentNode() {
		return path[curNode];
	}

	public void draw(Graphics g) {
		if (isActivated) {
			
			sprite.setPosition(x1, y1);
			
			sprite.paint(g);
			
			//Update animation every 150ms
			if ( (System.currentTimeMillis()-framerate)> 150){
				sprite.nextFrame();				
				framerate = System.currentTimeMillis();
			}
			
			// hurt sets the timer to 2: the first draw after a hit paints the larger splash and
			// the next one the smaller. When the count reaches 0, the ground image is drawn onto
			// Screen.gBg.
			if (bloodTimer > 0) {
				if (bloodTimer == BLOOD_DURATION) {
					g.setColor(0xB20404);
					
					g.drawLine(middle_x, middle_y, middle_x-3, middle_y-3);
					g.drawLine(middle_x, middle_y, middle_x+3, middle_y-3);
					
					g.drawLine(middle_x, middle_y, middle_x, middle_y-2);
					g.drawLine(middle_x, middle_y, middle_x+1, middle_y+1);
					
				}else if (bloodTimer == BLOOD_DURATION - 1) {
					g.setColor(0xB20404);
					
					g.drawLine(middle_x, middle_y, middle_x-1, middle_y-1);
					g.drawLine(middle_x, middle_y, middle_x+1, middle_y-1);
					
					g.drawLine(middle_x, middle_y, middle_x, middle_y-1);
					g.drawLine(middle_x, middle_y, middle_x+1, middle_y+1);	
					
				}
				bloodTimer--;				
				if (bloodTimer == 0) {
					//draw on buffer
					Screen.gBg.drawImage(bloodGroundImg, middle_x, middle_y, 0);
				}
			}
			
			super.draw(g);
		}		
	}

	
    public void move() {
    	
    	if ( (isActivated) && (path != null) && (!pathEnded)) {
    		// Friction of the cell under path[curNode]; 1 means no slowdown.
    		int terrainRetarder = 1;
    		if (hasFriction) {

	    		//terrain friction, unless an object stands on the node
	    			if (Screen.mapObjects[path[curNode].x][path[curNode].y] == null) {
	    				
	    				// Scans the layer 0 tile types, stopping at the end or the first null
	    				// entry, for the type whose id matches the map value at the node.
	    				for (int z=0; z < Screen.level.layers[0].types.length && Screen.level.layers[0].types[z] != null; z++) {
	    					//search for the real id
		    				if (Screen.level.layers[0].map[path[curNode].x][path[curNode].y] == Screen.level.layers[0].types[z].id) {
			    				if (Screen.level.layers[0].types[z].friction>1) {
					    			terrainRetarder = Screen.level.layers[0].types[z].friction;

					    			// Raising retarderTimer here cancels the decrement below, so a
					    			// setRetarder slowdown does not run down while the enemy
					    			// stands on slowing ground.
					    			retarderTimer++;
				    				
				    			}
				    			break;
	    					}
	    				}
	    				
	    			}else {
	    				//friction of the object on the node
	    				if ( Screen.mapObjects[path[curNode].x][path[curNode].y].friction > 1) {
	    					
		    				terrainRetarder = Screen.mapObjects[path[curNode].x][path[curNode].y].friction;
		    				retarderTimer++;
	    				}
						 
	    			}
	    		
    			}
    		
			// Counts down the setRetarder duration once per move call that gets this far; at zero
			// the slowdown ends.
			if (retarderTimer > 0) {
				retarderTimer--;
				if (retarderTimer == 0) {
					//reset value
					movementRetarder = 1;
				}
			}
    	
    			//Move each x frames, as val is 1, 2, 3...
    			if ( (Screen.frameCounter % (movementRetarder + terrainRetarder-1)) == 0 ) {
    			
	    			// This block runs only when frameCounter is a multiple of movementRetarder +
	    			// terrainRetarder - 1. With 2 and 3 that is every 4th frame, and with both 1
	    			// it is every frame. dx and dy are the offset of the enemy's center from the
	    			// target node center. Arrival counts only when both are exactly 0.
	    			int dx = x1+w/2 - curNodeCenterX;
	    			int dy = y1+h/2 - curNodeCenterY;
	    			if ((dx == 0) && (dy == 0)) {

	    				//reached the center of the current node: check whether an end gate is reached
	    				for (int j=0; j < Screen.level.endGatesCount; j++) {
	    					if (Screen.level.endGate[j] != null) {
	    						// Compares against each gate cell's pixel center; a hit records
	    						// that gate, ends the path and skips moving in this call.
	    						if (collide(Screen.level.endGate[j].node.x * Screen.level.layers[0].cellWidth + Screen.level.layers[0].cellWidth/2 , Screen.level.endGate[j].node.y * Screen.level.layers[0].cellHeight + Screen.level.layers[0].cellHeight/2)){
		    						//Hit the end gate
		    						endNode = Screen.level.endGate[j].node;
		    						endGate = Screen.level.endGate[j];
		    						
		    						pathEnded = true;
		    						return;
		    					}

		    				}
	    				}
	    				
	    				// Past the last node, the path ends and this call moves no further.
	    				int nextNode = curNode + 1;
	    				if ( ( nextNode >= path.length) )  {
	    					pathEnded = true;
		    				
		    				return;
	    				}
	    				int nextNodeCenterX = path[nextNode].x * boxW + boxHalfW;
	    		        int nextNodeCenterY = path[nextNode].y * boxH + boxHalfH;
	    		        
	    		        
	    		        //update current coordinate
	    		        
	    		        direction = 0;
	    		        // direction is rebuilt from the step between node centers and kept until
	    		        // the next node is reached. A diagonal step gets both bits, and the
	    		        // vertical sprite settings win because they are applied last.
	    		        if(curNodeCenterX < nextNodeCenterX) {
	    		            direction |= MOVE_RIGHT;
	    		            sprite.setTransform(Sprite.TRANS_NONE);
	    		            if (currentFrameSequence != getAnimRight()) {
			    			    currentFrameSequence = getAnimRight();
			    			    sprite.setFrameSequence(this.getAnimRight());
		    		    	}
	    		        } else if (curNodeCenterX > nextNodeCenterX){
	    		            direction |= MOVE_LEFT;		    		            		            
	    		            // Moving left reuses the right sequence with the sprite mirrored.
	    		            sprite.setTransform(Sprite.TRANS_MIRROR);
	    		            if (currentFrameSequence != getAnimRight()) {
			    			    currentFrameSequence = getAnimRight();
			    			    sprite.setFrameSequence(this.getAnimRight());
		    		    	}
	    		        }
	    		        if(curNodeCenterY < nextNodeCenterY) {	
	    		            direction |= MOVE_DOWN;
	    		            sprite.setTransform(Sprite.TRANS_NONE);
	    		            if (currentFrameSequence != getAnimDown()) {
			    			    currentFrameSequence = getAnimDown();
			    			    sprite.setFrameSequence(this.getAnimDown());
		    		    	}
	    		        } else if(curNodeCenterY > nextNodeCenterY){
	    		            direction |= MOVE_UP;
	    		            sprite.setTransform(Sprite.TRANS_NONE);
	    		            if (currentFrameSequence != getAnimUp()) {
			    			    currentFrameSequence = getAnimUp();
			    			    sprite.setFrameSequence(this.getAnimUp());
		    		    	}
	    		        }
	    		        curNode = nextNode;
	    		        curNodeCenterX = nextNodeCenterX;
	    		        curNodeCenterY = nextNodeCenterY;
	    			}
	    			//update posX, posY
	    			
	    			if ((direction & MOVE_RIGHT) != 0) {
	    				// Each call moves at most speed pixels on each axis, in the direction kept
	    				// from the last node reached.
	    				updatePosX(speed);
	    			}
	    			else
	                if ((direction & MOVE_LEFT) != 0) {
	                	updatePosX(-speed);	        				
	    			}
	            	
	    			if ((direction & MOVE_DOWN) != 0) {
	                	updatePosY(speed);
	    			}
	    			else
	                if ((direction & MOVE_UP) != 0) {
	                	updatePosY(-speed);                	
	    			}
	    			
	    			//checkAlign actual position
	                if ( ((direction & MOVE_VERTICAL) != 0) && ((direction & MOVE_HORIZONTAL) == 0) ) {
	                	// On a straight step, the other axis is nudged one pixel toward the node
	                	// center using the offset measured before this call's move. E.g. dx = -2
	                	// while moving up gives +1 in x.
	                	if (dx < 0)
	    					updatePosX(1);
	    				else if (dx > 0)
	    					updatePosX(-1);	
	                	
	    			}
	                else
	                if ( ((direction & MOVE_HORIZONTAL) != 0) && ((direction & MOVE_VERTICAL) == 0) ) {
	                	if (dy < 0)
	    					updatePosY(1);
	    				else if (dy > 0)
	    					updatePosY(-1);
					}

	    		}	    	
    	}
    }
    

    private int[] getAnimUp() {
    	return animsUp[this.type];
    }	
    
    private int[] getAnimDown() {
    	return animsDown[this.type];
    }
    
    private int[] getAnimRight() {
    	return animsRight[this.type];
    }
	
    /**
     * r below 1 becomes 1. E.g. setRetarder(3, 20) on open ground gives a divisor of 3 + 1 - 1 =
     * 3, so the enemy steps every third frame until 20 countdowns have passed.
     */
    public void setRetarder(int r, int duration) {
    	movementRetarder = (r<1) ? 1: r;
    	retarderTimer = duration;   	
    }
	
	/**
	 * Any hit starts the splash. Once rLives drops below 1, die runs; e.g. 5 lives hit for 7
	 * leaves -2.
	 */
	public void hurt(int damage, int projectile_type) {				
		bloodTimer = BLOOD_DURATION;
		
		rLives -= damage;

		if (rLives < 1) {
			die();
		}
	}
	
	public boolean isAlive() {
		return (rLives>0);
	}
	
	public int getGold() {
		return golds[type];
	}
	
	public int getScore() {
		return scores[type];
	}
	
	/**
	 * Hits the end gate at most once per more than attackInterval frames. Since lastFrameAttack
	 * starts at 0, an interval of 10 with a call every frame hits on frames 11, 22 and so on.
	 */
	public void attack() {
		if ( (endGate != null) ) {
			if (Screen.frameCounter - lastFrameAttack > attackInterval) {
				endGate.energy -= attackValue;
				lastFrameAttack = Screen.frameCounter;
				
				endGate.playSoundAttack();
			}
		}
	}
	
	/**
	 * Removes the current gate from the level array, then targets the gate with energy above 0 and
	 * the fewest enemiesComing, the earliest one on ties, and searches a new path. With no such
	 * gate it sets game state 13.
	 */
	public void findNewEndGate() {
		//remove end gate
		for (int i=0; i < Screen.level.endGatesCount; i++) {
			if (endGate != null) {
				if (endGate == Screen.level.endGate[i]) {
					Screen.level.endGate[i] = null;
					setEndGate(null);
				}
			}
		}
		


		EndGate endGateWithLessEnemiesComing = null;
		for (int i=0; i < Screen.level.endGatesCount; i++) {
			if ((Screen.level.endGate[i] != null)  && (Screen.level.endGate[i].energy>0) ){
				if (endGateWithLessEnemiesComing == null) {
					 endGateWithLessEnemiesComing = Screen.level.endGate[i];
				}
				 if (Screen.level.endGate[i].enemiesComing < endGateWithLessEnemiesComing.enemiesComing) {
					 endGateWithLessEnemiesComing = Screen.level.endGate[i];
				 }
			}
		 }
		
		if (endGateWithLessEnemiesComing != null) {
			
			setEndGate(endGateWithLessEnemiesComing);
			updatePath();
		}else {
			//no end gate with energy left
			StateManager.setGameState(13);
		}
	}
	
	/**
	 * Each non-null gate set here gains one enemiesComing, which die gives back. null stops the
	 * enemy and ends its path.
	 */
	private void setEndGate(EndGate _endGate) {
		if (_endGate != null) {
			_endGate.enemiesComing = _endGate.enemiesComing + 1;
			this.state = WALKING;
			endGate = _endGate;
			endNode = _endGate.node;
			pathEnded = false;
		}else {
			this.state = STOP;
			endGate = null;
			endNode = null;
			pathEnded = true;
		}
	}

	public void die() {
		this.deactivate();
		
		if (endGate != null) {
			endGate.enemiesComing--;
		}
		
		Screen.enemiesKilled++;
	}
	
public void playSoundStart() {
			Screen.soundManager.playSound(soundsStart[type], 1+type);
    }
	
    /**
     * Draws a green line through the cell centers of path, using cellWidth for both axes, so rows
     * are spaced by it too; path must not be null.
     */
    public void drawPath(Graphics g) {
		//draw vector
		g.setColor(0x00FF00);
					
		int w = Screen.level.layers[0].cellWidth;
		for(int i = 0; i < path.length; i++){
			if(i > 0){
				g.drawLine(
						(path[i-1].x * w) + (w/2) ,
						(path[i-1].y * w) + (w/2),
						(path[i].x * w) + (w/2),
						(path[i].y * w) + (w/2));
			}
		}
    }
}
