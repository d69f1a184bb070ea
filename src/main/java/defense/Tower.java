/*
 * Defines a defence tower that sits on one grid tile, builds up over a number of frames, then
 * fires at enemies in range. It has three shot kinds: straight bullets, arcing catapult stones and
 * a slowing ice beam. All stats come from static tables indexed by idx and upgradeLevel. upgrade()
 * rebuilds every per-shot array at the size shotNumber gives, so it must run before update or draw
 * touch them. update() counts down the build, claims the grid cell once no enemy overlaps it,
 * moves shots and then resolves hits in checkShotCollision, which pays the player, charges the
 * shared element meter and can upgrade the tower after enough kills.
 */
package defense;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mengine.Constants;
import mengine.ResourceManager;
import mengine.Util;

public class Tower extends Actor 
{
	/**
	 * Tower kind codes returned by getType through types[idx]; they choose the update, draw and
	 * collision branch.
	 */
	public static final int BASIC_TOWER		= 0;
	public static final int CATAPULT_TOWER	= 1;
	public static final int ICE_TOWER		= 2;
	
	/**
	 * Element codes; drawBasicShot switches on idx against these, and the element meters are
	 * indexed by idx as well.
	 */
	public static final int ELEMENT_EARTH 	= 0;
	public static final int ELEMENT_FIRE 	= 1;
	public static final int ELEMENT_ICE 	= 2;
	public static final int ELEMENT_AIR		= 3;
	
	/**
	 * Frames a basic shot slot waits after resetShot before it may look for a new target.
	 */
	public static final int NEXT_BASIC_SHOT_DELAY = 3;
	public static final int MAX_UPGRADES = 20;
	
	/**
	 * Stat tables indexed as [idx][upgradeLevel]; they are filled outside this class and must be
	 * set before any Tower is built, since the constructor calls upgrade.
	 */
	public static int[][] 			costs;
	public static int[][] 			framesToBuild;
	public static int[][]	 		ranges;
	public static int[][] 			minRanges;
	public static int[] 			maxUpgradeLevel;
	public static int[][] 			damages;
	public static int[][] 			shotSpeed;
	public static int[][][] 		anims;
	public static int[][] 			retarder;
	public static int[][] 			retarderDuration;
	public static int[][] 			shotDelay;
	public static int[][] 			shotNumber;
	public static int[][][] 		spElementCoordsObjective;
	public static int[][] 			enemiesKilledToUpgrade;
	/**
	 * Element charge per idx, shared by every tower with that idx and clamped to the level's
	 * elementValueObjective.
	 */
	public static int[] 			elementCurrentValue;	
	public static int[] 			types;
	public static int[][] 			images;
	public static int[][][] 		animsShotLeft;
	public static int[][][] 		animsShotRight;
	public static int[] 			towerIds;
	public static int[] 			enemiesToElements;
	/**
	 * Highest level any tower of this idx has reached; upgrade touches the element meter only when
	 * this is exceeded.
	 */
	public static int[] 			upgradeLevelMax;
	public static Sprite[][] 		spElement;
	public static Image[] 			imgElement;
	public static int[][] 			widths;
	public static int[][] 			heights;
	static boolean[] 				elementPowerReady;
	
	
	
	/* INSTANCE VARS */
	
	boolean[] groundReached;
	
	public int minRange;
	public int damage;
	public int upgradeLevel;
	public int range;
	/**
	 * -1 means flight time is derived from distance divided by shot speed; catapult levels set a
	 * fixed 12 frames.
	 */
	public int shotDuration		= -1;
	public int idx;
	public int col;
	public int row;
	public int[] nextBasicShotDelay;
	/**
	 * Frames left until building finishes; 0 means built.
	 */
	public int framesToFinishBuild;
	
	public Sprite sprite;
	
	/**
	 * One target per shot slot; a slot never picks an enemy that another slot of this tower
	 * already holds.
	 */
	Enemy target[];

	private int countKilledEnemies;
	
	/**
	 * Becomes true once building is done and no enemy overlaps the tile.
	 */
	private boolean canDeploy 	= false;	
	boolean[] shotHitEnemy;
	boolean[] targetSelected;
	
	/**
	 * Offset of the shot origin; upgrade overwrites it per tower type.
	 */
	int shot_dx 	= -8;
	int shot_dy 	= -12;
	int[] shot_x;
	int[] shot_y;
	
	// Fixed-point precision used to calculate bullet velocity
	static final int PRECISION = 10;	// 1024 = (1 << 10)
	/**
	 * Per-frame bullet velocity in whole pixels; halfBulletsVel is half of it and marks the bullet
	 * tip for drawing and range checks.
	 */
	int[][] bulletsVel;
	int[][] halfBulletsVel;
	
	// Shot direction
	static final int TOWARDS_LEFT 			= 0;
	static final int TOWARDS_RIGHT 			= 1;
	
	// Constants to draw the catapult
	static final int CATAPULT_SHOT_SIZE 		= 4;
	static final int CATAPULT_SHOT_COLOR 		= 0xAAAAAA;
	
	/**
	 * Loaded at class initialisation, with its size cached for centring the impact mark.
	 */
	static Image catShotImpactImg 	= ResourceManager.getImage(GAME.CATAPULT_IMPACT_PNG_FILE);
	static int catShotImpactImgW	= catShotImpactImg.getWidth();
	static int catShotImpactImgH	= catShotImpactImg.getHeight();
	
	/**
	 * Millisecond timestamps and delays per shot slot.
	 */
	long timeLastShot[];
	long timeShotDelay[];

	
	/**
	 * One sprite shared by all shot slots of this tower, created on first draw.
	 */
	Sprite imgShot 					= null;
	
	// Parabolic shot: f(x) = a·x² + b·x + m·x
	float a[];
	float b[];
	float m[];
	int ex[];
	int ey[];
	int eh[];
	int shotInitDrawX[];
	int shotInitDrawY[];
	int shotDirection[];
	int shotSpeedX[];
	/**
	 * Side of the square catapult impact box, set in upgrade; the half size centres it on the
	 * landing point.
	 */
	int shotColBoxSize;
	int shotColBoxHalfSize;
	/**
	 * Frames since the catapult shot was launched.
	 */
	int shotTime[];
	
	
	// Animations
	int nextFrameAnim 				= 0;
	
	
	
	
	
	/**
	 * Builds the tower at level 0 with a full build countdown.
	 */
	public Tower(int col, int row, int idx) {
		this(col, row, idx, 0);
	}
	
	/**
	 * Places the actor at col*boxW, row*boxH. upgrade(level, false) sets the stats and starts the
	 * build countdown. The element images are static, so every construction reassigns them for all
	 * towers.
	 */
	public Tower(int col, int row, int idx, int level) {
		super(boxW*col, boxH*row, boxW, boxH);
		this.col = col;
		this.row = row;
		this.idx = idx;
		upgrade(level, false);
		
		imgElement[Tower.ELEMENT_AIR] 		= ResourceManager.getImage("data/remolino.png");
		imgElement[Tower.ELEMENT_FIRE] 		= ResourceManager.getImage("data/lluvia_fuego.png");
		imgElement[Tower.ELEMENT_ICE] 		= ResourceManager.getImage("data/granizo.png");
		imgElement[Tower.ELEMENT_EARTH] 	= ResourceManager.getImage("data/grieta.png");
	}
	
	public int getCost() {
		return costs[idx][upgradeLevel];
	}
	
	public int getId() {
		return towerIds[idx];
	}
	
	public int getType()
	{
		return types[idx];
	}
	
	/**
	 * Returns 0 at the maximum level, so callers can show that no upgrade is left.
	 */
	public int getUpgradeCost() {
		return isUpgradable() ? costs[idx][upgradeLevel + 1] : 0;
	}
	
	public int getDamage() {
		return damages[idx][upgradeLevel];
	}
	
	public int getUpgradeDamage() {
		return isUpgradable() ? damages[idx][upgradeLevel + 1] : 0;
	}
	
	public int getRange() {
		return ranges[idx][upgradeLevel];
	}
	
	public int getMinRange() {
		return minRanges[idx][upgradeLevel];
	}
	
	public int getUpgradeRange() {
		return isUpgradable() ? ranges[idx][upgradeLevel + 1] : 0;
	}
	
	public boolean isUpgradable() {
		return upgradeLevel < maxUpgradeLevel[idx];
	}
	
	public void upgrade(boolean quick) {
		upgrade(upgradeLevel + 1, quick);
	}
	
	/**
	 * Out-of-range levels are ignored and leave the tower unchanged. Otherwise the level is set,
	 * the stats are re-read, and all per-shot state is replaced, so any shot in flight and any
	 * target is dropped.
	 */
	public void upgrade(int level, boolean quick) {
		if (level < 0 || level > maxUpgradeLevel[idx]) 
			return;
		
		upgradeLevel = level;
		// The element meter is rechecked only the first time any tower of this idx reaches a new
		// level: below the objective it is marked not ready, above it it is clamped and marked
		// ready.
		if (upgradeLevel > upgradeLevelMax[idx]) {
			upgradeLevelMax[idx] = upgradeLevel;
			
			// Check if element power is discharged
			if (elementCurrentValue[idx] < Screen.level.elementValueObjective[idx]) {
				elementPowerReady[idx] = false;
			}
			
			// Clamp to the objective and mark the power as ready
			if (elementCurrentValue[idx] > Screen.level.elementValueObjective[idx]) {
				elementCurrentValue[idx] = Screen.level.elementValueObjective[idx];
				elementPowerReady[idx] = true;
			}
		}
		
		damage 			= getDamage();
		range			= getRange();
		
		minRange		= getMinRange();
		// Every per-shot array is sized by shotNumber; for example, 2 shots give two independent
		// slots, each with its own target, position and timers.
		shot_x 			= new int[shotNumber[idx][upgradeLevel]];
		shot_y 			= new int[shotNumber[idx][upgradeLevel]];
		targetSelected 	= new boolean[shotNumber[idx][upgradeLevel]];
		target 			= new Enemy[shotNumber[idx][upgradeLevel]];
		shotHitEnemy 	= new boolean[shotNumber[idx][upgradeLevel]];
        System.err.println("shotHitEnemy="+shotNumber[idx][upgradeLevel]+" idx:"+idx+" upgradeLevel:"+upgradeLevel);
		nextBasicShotDelay		= new int[shotNumber[idx][upgradeLevel]];
		timeLastShot  			= new long[shotNumber[idx][upgradeLevel]];
		timeShotDelay			= new long[shotNumber[idx][upgradeLevel]];
		
		ex = new int[shotNumber[idx][upgradeLevel]];
		ey = new int[shotNumber[idx][upgradeLevel]];
		eh = new int[shotNumber[idx][upgradeLevel]];
		groundReached = new boolean[shotNumber[idx][upgradeLevel]];
		shotDirection = new int[shotNumber[idx][upgradeLevel]];
		shotInitDrawX = new int[shotNumber[idx][upgradeLevel]];
		shotInitDrawY = new int[shotNumber[idx][upgradeLevel]];
		shotSpeedX = new int[shotNumber[idx][upgradeLevel]];
		shotTime = new int[shotNumber[idx][upgradeLevel]];
		a = new float[shotNumber[idx][upgradeLevel]];
		b = new float[shotNumber[idx][upgradeLevel]];
		m = new float[shotNumber[idx][upgradeLevel]];
		
		bulletsVel 			= new int[shotNumber[idx][upgradeLevel]][2];
		halfBulletsVel 		= new int[shotNumber[idx][upgradeLevel]][2];
		
		// On IOException the trace is printed and sprite keeps its previous value.
		try {
			sprite = ResourceManager.getSprite(images[idx][upgradeLevel], widths[idx][upgradeLevel], heights[idx][upgradeLevel]);		
			// The frame index equals upgradeLevel, so the sheet holds one base frame per level.
			sprite.setFrameSequence(new int[]{upgradeLevel});
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		// Basic and ice towers get the same origin offset at every level. Catapults keep a
		// 12-frame flight, and their impact box grows from 20 px (half 10) to 30 px (half 15) from
		// level 2 up.
		switch(getType()) 
		{
			case Tower.BASIC_TOWER:
			case Tower.ICE_TOWER:
				switch(upgradeLevel) 
				{
					case 0:
						shot_dx=12; shot_dy=5; shotDuration = -1;
						break;
					case 1:
						shot_dx=12; shot_dy=5; shotDuration = -1;
						break;
					case 2:
						shot_dx=12; shot_dy=5; shotDuration = -1;
						break;
					default:
						shot_dx=12; shot_dy=5; shotDuration = -1;
						break;
				}
				break;
			case Tower.CATAPULT_TOWER:
				switch(upgradeLevel) {
					case 0:
						shot_dx=-8; shot_dy=-12; shotDuration = 12;
						shotColBoxSize = 20; shotColBoxHalfSize = shotColBoxSize >> 1;
						break;
					case 1:
						shot_dx=-8; shot_dy=-12; shotDuration = 12;
						shotColBoxSize = 20; shotColBoxHalfSize = shotColBoxSize >> 1;
						break;
					case 2:
						shot_dx=-8; shot_dy=-12; shotDuration = 12;
						shotColBoxSize = 30; shotColBoxHalfSize = shotColBoxSize >> 1;
						break;
					default:
						shot_dx=-8; shot_dy=-12; shotDuration = 12;
						shotColBoxSize = 30; shotColBoxHalfSize = shotColBoxSize >> 1;
						break;
				}
				break;
		}
		// Quick upgrades, the ones triggered by kills, skip the rebuild countdown.
		if (!quick) {
			framesToFinishBuild = getFramesToBuild();
		}
	}


	int getFramesToBuild() {
		return framesToBuild[idx][upgradeLevel];
	}
	
	/**
	 * Catapults use a fixed multiplier of 5; for example, damage 4 gives 20, while a basic tower
	 * with damage 4 and shot speed 3 gives 12.
	 */
	public int getDamageInTime() {
		int i;
		if (getType() != Tower.CATAPULT_TOWER) {
			i = getShotSpeed();
		}
		else {
			i = 5;
		}
		return damage * i;
	}
	
	private int getShotSpeed() {
		return shotSpeed[idx][upgradeLevel];
	}
	
	@Override
	public void move() { }
	
	public void update() {
		// Deployment is attempted once the countdown reaches 0 and is retried each frame while any
		// enemy still overlaps the tile.
		if (framesToFinishBuild == 0 && !canDeploy) {
			canDeploy = true;
			// Check if enemy is on the tile
			for (int i = 0; i < Screen.enemies.length; i++) {
				if (collide(Screen.enemies[i])) {
					canDeploy = false;
					break;
				}
			}
			
			if (canDeploy) {
				// The grid cell is marked as a tower only after the tile is clear.
				Screen.table[col][row] = Screen.STATE_TOWER;
			}
		}
		
		if (framesToFinishBuild > 0) {
			framesToFinishBuild--;
			// While a sale counts down, all slots drop their targets.
			if (Screen.isSelling) {
				for (int i = 0; i < getShotNumber(); i++) {
					targetSelected[i] = false;
				}
			}
		}
		else {
			switch(getType()) {
				case Tower.BASIC_TOWER:
					updateBasicShot();
					break;
				case Tower.CATAPULT_TOWER:
					updateCatapultShot();
					break;
				case Tower.ICE_TOWER:
					updateIceShot();
					break;
			}
			// Hits are resolved after this frame's shot movement.
			checkShotCollision();
		}
	}
	
	/**
	 * Integer distance through Util.fastSqrt.
	 */
	private int getDistance(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		return Util.fastSqrt(dx * dx + dy * dy);
	}
	
	/**
	 * Requires an active enemy whose centre is on screen, at a distance d with minRange < d <=
	 * range; for example, with range 60 and minRange 20, d = 20 is rejected and d = 60 is
	 * accepted.
	 */
	private boolean isInsideRange(Enemy enemy) {
		boolean inRange = false;
		if (enemy != null && enemy.isActivated && enemy.middle_x >= 0 && enemy.middle_y >= 0 && enemy.middle_x < Constants.SCREEN_W && enemy.middle_y < Constants.SCREEN_H) {
			int d = getDistance(enemy.middle_x, enemy.middle_y, middle_x, middle_y);
			if (d <= range && d > minRange) {
				inRange = true;
			}
		}
		return inRange;
	}
	
	/**
	 * Same ring test for a point, used with predicted catapult positions.
	 */
	private boolean isInsideRange(int x, int y) {
		boolean inRange = false;
		if (x >= 0 && y >= 0 && x < Constants.SCREEN_W && y < Constants.SCREEN_H) {
			int d = getDistance(x, y, middle_x, middle_y);
			if (d <= range && d > minRange) {
				inRange = true;
			}
		}
		return inRange;
	}
	
	/**
	 * Leads the target by the time the shot needs. MOVE_LEFT moves x left, MOVE_RIGHT right,
	 * MOVE_UP up, MOVE_DOWN down; the axes are checked separately. E.g. speed 2 over 12 frames
	 * gives 24 px ahead. Returns null only when both shotDuration and shot speed are −1.
	 */
	private int[] guessFuturePosition(Enemy enemy) {
		int x = enemy.middle_x;
		int y = enemy.middle_y;
		
		int timeToGetEnemy;
		if (shotDuration == -1) {
			if (getShotSpeed() == -1) {
				return null;
			}

			int distance = getDistance(x, y, middle_x, middle_y);
			// Integer division; for example, distance 50 at speed 4 gives 12 frames.
			timeToGetEnemy =  distance / getShotSpeed();
		}
		else {
			timeToGetEnemy = shotDuration;
		}
		
		if (enemy.direction == Enemy.MOVE_LEFT) {
			x -= enemy.speed * timeToGetEnemy;
		}
		else if (enemy.direction == Enemy.MOVE_RIGHT) {
			x += enemy.speed * timeToGetEnemy;
		}
		
		if (enemy.direction == Enemy.MOVE_UP) {
			y -= enemy.speed * timeToGetEnemy;
		}
		else if (enemy.direction == Enemy.MOVE_DOWN) {
			y += enemy.speed * timeToGetEnemy;
		}
		return new int[] {x, y};
	}
	
	@Override
	public void draw(Graphics g) {
		draw(g, x1, y1);
	}
	
	public void draw(Graphics g, int x, int y) {
		if (!isActivated) {
			return;
		}
		// Finished to build
		if (framesToFinishBuild == 0 || Screen.isUpgrading) {
			if (canDeploy) {
				switch (getType()) {
					case Tower.BASIC_TOWER:
					case Tower.CATAPULT_TOWER:
					case Tower.ICE_TOWER:
						drawBasicTower(g, x, y);
						break;
				}
			}
			else {
				g.setColor(0xff00);
				g.fillRect(x, y+2, w, 2);
			}
		}
		
		if (framesToFinishBuild > 0) {
			g.setColor(0xff0000);
			// The progress bar grows with elapsed frames; for example, 30 total frames with 12
			// left give 100*18/30 = 60 percent, which is 12 px of a 20 px tile.
			if (Screen.isBuilding || Screen.isUpgrading) {
				g.fillRect(x, y+2,
					(((100*((getFramesToBuild()-framesToFinishBuild)))/getFramesToBuild())*w)/100,
					2);
			}
			// While selling, the sprite is drawn and the bar shrinks as the countdown runs down.
			if (Screen.isSelling) {
				sprite.setPosition(x + 1, y + 1);
				sprite.paint(g);
			
				g.fillRect(x, y+2,
					(((100*(framesToFinishBuild))/getFramesToBuild())*w)/100,
					2);
			}
		}
		
		super.draw(g);
	}
	
	public void drawShot(Graphics g) {
		if (!isActivated)
			return;
		
		switch (getType()) {
			case Tower.BASIC_TOWER:
				drawBasicShot(g);
				break;
			case Tower.CATAPULT_TOWER:
				drawCatapultShot(g);
				break;
			case Tower.ICE_TOWER:
				drawIceShot(g);
				break;
		}
	}
	
	/**
	 * Each slot first waits out its post-reset frames, then acts only once shotDelay ms have
	 * passed since it last fired. A freshly fired bullet therefore stays at its origin for
	 * shotDelay ms and then advances by bulletsVel every update until it hits or leaves the range.
	 */
	private void updateBasicShot() {
		for (int i = 0; i < getShotNumber(); i++) {
			if (nextBasicShotDelay[i] > 0) {
				nextBasicShotDelay[i]--;
			}
			else if (System.currentTimeMillis() - timeLastShot[i] >= getShotDelay()) {
				// A slot with no target is cleared. A slot whose bullet hit, or whose tip has
				// passed range from the tile corner, is reset and waits NEXT_BASIC_SHOT_DELAY
				// frames.
				if (target[i] == null) {
					targetSelected[i] = false;
				}
				else {
					// If it hit an enemy return and reset the shot
					if (shotHitEnemy[i]) {
						shotHitEnemy[i] = false;
						targetSelected[i] = false;
						resetShot(i);
						continue;
					}
					else {
						// If it exceeded the range reset the shot
						if (getDistance(x1, y1,
									shot_x[i] + halfBulletsVel[i][0],
									shot_y[i] + halfBulletsVel[i][1]) > range) {
							targetSelected[i] = false;
							resetShot(i);
							continue;
						}
					}
				}
				
				if (targetSelected[i] == false) {
					// Picks the first in-range enemy that no other slot of this tower holds; other
					// towers may share the same enemy.
					for (int j = 0; j < Screen.enemies.length; j++) {
						if (isInsideRange(Screen.enemies[j])) {
							// Selected enemy is not being attacked by other shot
							boolean targeted = false;
							for (int k = 0; k < getShotNumber(); k++) {
								if (target[k] != null && Screen.enemies[j] == target[k]) {
									targeted = true;
									break;
								}
							}
							if (targeted == false) {
								target[i] = Screen.enemies[j];
								targetSelected[i] = true;
								break;
							}
						}
					}
					if (targetSelected[i]) {
						// The bullet starts at the tile corner plus the origin offset, which is
						// 12, 5 for basic towers.
						shot_x[i] = col*Screen.boxSize + shot_dx;
						shot_y[i] = row*Screen.boxSize + shot_dy;

						// Calculate shot direction towards the enemy
						bulletsVel[i] = getDirectionTo(
							shot_x[i], shot_y[i], target[i].x1 + 10, target[i].y1 + 10,
							getShotSpeed());
							
						halfBulletsVel[i][0] = bulletsVel[i][0] >> 1;
						halfBulletsVel[i][1] = bulletsVel[i][1] >> 1;
						
						timeLastShot[i] = System.currentTimeMillis();
					}
					// The slot does not move on the frame it fires or fails to find a target.
					continue;
				}
				// Update shot's position
				shot_x[i] += bulletsVel[i][0];
				shot_y[i] += bulletsVel[i][1];
			}
		}
	}

	private int getShotNumber() {
		return shotNumber[idx][upgradeLevel];
	}
	private long getShotDelay() {
		return shotDelay[idx][upgradeLevel];
	}
	private long getEnemiesKilledToUpgrade() {
		return enemiesKilledToUpgrade[idx][upgradeLevel];
	}
	
	/**
	 * Callers clear targetSelected themselves; this rewinds the position to the tile corner and
	 * starts the frame wait.
	 */
	private void resetShot(int i) {
		nextBasicShotDelay[i] = NEXT_BASIC_SHOT_DELAY;
		shot_x[i] = col*Screen.boxSize;
		shot_y[i] = row*Screen.boxSize;
		target[i] = null;
	}
	
	/**
	 * The look follows idx, not tower type. Earth draws a white line to the bullet tip, and fire
	 * and air draw an animated 10x9 sprite centred on the bullet; other idx values draw nothing.
	 * Each slot drawn advances the shared sprite one frame.
	 */
	private void drawBasicShot(Graphics g) {
		for (int i = 0; i < getShotNumber(); i++) {
			if (targetSelected[i]) {
				switch(idx) {
					case ELEMENT_EARTH:
						g.setColor(0xffffff);
						g.drawLine(
							shot_x[i],
							shot_y[i],
							shot_x[i] + halfBulletsVel[i][0],
							shot_y[i] + halfBulletsVel[i][1]);
						break;
					case ELEMENT_FIRE:
						if (imgShot == null) {
							imgShot = new Sprite(ResourceManager.getImage("/data/fire.png"), 10, 9);
						}
						imgShot.setPosition(shot_x[i]-5, shot_y[i]-4);
						imgShot.paint(g);
						imgShot.nextFrame();
						break;
					case Tower.ELEMENT_AIR:
						if (imgShot == null) {
							imgShot = new Sprite(ResourceManager.getImage("/data/wind_fire.png"), 10, 9);
						}
						imgShot.setPosition(shot_x[i]-5, shot_y[i]-4);
						imgShot.paint(g);
						imgShot.nextFrame();
						break;
				}
			}
		}
	}
	
	/**
	 * Paints the level's base frame, then overlays the animation. nextFrameAnim carries the frame
	 * across calls because setFrameSequence resets the current frame.
	 */
	private void drawBasicTower(Graphics g, int x, int y) {
		sprite.setFrameSequence(new int[]{upgradeLevel});
		// Bottom-aligns the sprite to the cell; for example, height 40 on a 16 px cell draws it at
		// y - 23.
		sprite.setPosition(x, y+1 - sprite.getHeight() + Screen.level.layers[0].cellHeight);
		sprite.paint(g);
		sprite.setFrameSequence(anims[idx][upgradeLevel]);
		sprite.setFrame(nextFrameAnim);
		sprite.paint(g);
		sprite.nextFrame();
		nextFrameAnim = sprite.getFrame();
	}
	
	/**
	 * Scales the unit direction, held in 10-bit fixed point, by velocity and then truncates. For
	 * example, dx 30 and dy 40, with fastSqrt giving 50, at velocity 5: (30720/50)*5 = 3070 >> 10
	 * = 2 and (40960/50)*5 = 4095 >> 10 = 3, so the step is (2, 3) rather than (3, 4). A zero
	 * distance becomes 1, which yields zero velocity.
	 */
	private int[] getDirectionTo(int x1, int y1, int x2, int y2, int velocity) {
		// Distancia al enemigo
		int dx = x2 - x1;
		int dy = y2 - y1;
		int hipo = Util.fastSqrt(dx*dx + dy*dy);
		
		if (hipo == 0) {
			hipo = 1;
		}
		int vx = (dx << PRECISION) / (hipo) * velocity;
		int vy = (dy << PRECISION) / (hipo) * velocity;
		return new int[] {vx >> PRECISION, vy >> PRECISION};
	}
	
	/**
	 * Each slot cycles from idle, to choosing a target and fitting a parabola, to flying until
	 * grounded, and back to idle on the next update. Because groundReached stays set until then,
	 * checkShotCollision and drawCatapultShot see the landing for one frame.
	 */
	private void updateCatapultShot() {
		for (int bn = 0; bn < getShotNumber(); bn++) {
			if (target[bn] == null) {
				targetSelected[bn] = false;
			}
			if (groundReached[bn]) {
				targetSelected[bn] = false;
				groundReached[bn] = false;
				shotHitEnemy[bn] = false;
			}
			else {
				if (targetSelected[bn] == false) {
					// Search for an enemy that is in range
					for (int j = 0; j < Screen.enemies.length; j++) {
						if (Screen.enemies[j] == null) continue;
						// Targets are tested at the position predicted shotDuration frames ahead.
						int[] pos = guessFuturePosition(Screen.enemies[j]);
						if (isInsideRange(pos[0], pos[1])) {
							// If the selected enemy currently is not being attacked by another shot
							boolean targeted = false;
							for (int k=0; k < getShotNumber(); k++) {
								if (target[k] != null && Screen.enemies[j] == target[k]) {
									targeted = true;
									break;
								}
							}
							if (targeted == false) {
								// Enemy position relative to the tower, with some spread
								target[bn] = Screen.enemies[j];
								// Adds a random spread of up to 5 px on each axis.
								ex[bn] = pos[0]-middle_x + Util.iRnd(-5, 5);
								ey[bn] = pos[1]-middle_y + Util.iRnd(-5, 5);
								eh[bn] = target[bn].h;
								// Push shot initial coordinates
								// direction left
								if (ex[bn] < 0) {
									shotDirection[bn] = TOWARDS_LEFT;
									shotInitDrawX[bn] = middle_x - shot_dx;
									ex[bn] -= shot_dx;
								}
								// Direction right
								else {
									shotDirection[bn] = TOWARDS_RIGHT;
									shotInitDrawX[bn] = middle_x + shot_dx;
									ex[bn] += shot_dx;
								}
								shotInitDrawY[bn] = middle_y + shot_dy;
								ey[bn] += shot_dy;
						
								// Set up x speed
								shotSpeedX[bn] = ex[bn] / shotDuration;
								// Moving horizontally
								if (shotSpeedX[bn] != 0) {
									targetSelected[bn] = true;
									break;
								}
							}
						}
					}
					if (targetSelected[bn]) {
						// Parabola through the origin reaching the target point
						shotTime[bn] = 0;
						// b = -200/ex and a = 200/ex², so a·x²+b·x is 0 at x = 0 and at x = ex,
						// and -50 at ex/2, which is a 50 px rise on screen. For example, ex 40
						// gives b = -5, a = 0.125, and at x = 20 the value is 50 - 100 = -50. The
						// m term adds the straight slope toward ey.
						b[bn] = -200.0F / ex[bn];
						a[bn] = (-b[bn] / ex[bn]);
						m[bn] = ((float)ey[bn] / ex[bn]);
						shot_x[bn] = 0;
						shot_y[bn] = 0;
					}
				}
				else {
					shotTime[bn]++;
					// Shot position
					shot_x[bn] += shotSpeedX[bn];
					// y = a·x² + b·x
					shot_y[bn] = (int)(shot_x[bn] * (a[bn] * (shot_x[bn]) + b[bn]));
					// y = x * m
					shot_y[bn] += (int)(m[bn] * shot_x[bn]);
					
					// If ground reached
					if (shotTime[bn] >= shotDuration && shot_y[bn] > ey[bn]+eh[bn]) {
						groundReached[bn] = true;
					}
				}
			}
		}
	}
	
	
	/**
	 * Draws a 4 px grey disc at the launch point plus the current offset. A landing that hit
	 * nothing stamps the impact image onto Screen.gBg, so the mark stays on the background.
	 */
	private void drawCatapultShot(Graphics g) {
		for (int bn=0; bn < getShotNumber(); bn++) {
			if (targetSelected[bn]) {
				int x = shotInitDrawX[bn] + shot_x[bn] - (CATAPULT_SHOT_SIZE/2);
				int y = shotInitDrawY[bn] + shot_y[bn] - (CATAPULT_SHOT_SIZE/2);
				g.setColor(CATAPULT_SHOT_COLOR);
				g.fillArc(x, y, CATAPULT_SHOT_SIZE, CATAPULT_SHOT_SIZE, 0, 360);
				if (groundReached[bn] && shotHitEnemy[bn] == false) {
					Screen.gBg.drawImage(
						catShotImpactImg,
						x - (catShotImpactImgW/2),
						y - (catShotImpactImgH/2),
						0);
				}
			}
		}
	}
	
	/**
	 * Polls every 50 ms. A slot drops its target once the target is gone or farther than range
	 * from the tile corner. After shotDelay it slows the first free in-range enemy, holds it for
	 * 500 ms and then releases it.
	 */
	private void updateIceShot() {
		for (int i = 0; i < getShotNumber(); i++) {
			if (System.currentTimeMillis() - timeLastShot[i] >= 50) {
				if (target[i] == null) {
					targetSelected[i] = false;
				}
				else if (getDistance(x1, y1, target[i].x1, target[i].y1) > range) {
					targetSelected[i] = false;
				}
				// Wait delay for next shot
				if (System.currentTimeMillis() - timeLastShot[i] >= getShotDelay()) {
					if (targetSelected[i] == false) {
						// Search for an enemy that is in range
						for (int j = 0; j < Screen.enemies.length; j++) {
							if (isInsideRange(Screen.enemies[j])) {
								// If the selected enemy currently is not being attacked by another shot
								boolean targeted = false;
								for (int k=0; k < getShotNumber(); k++) {
									if (target[k] != null && Screen.enemies[j] == target[k]) {
										targeted = true;
										break;
									}
								}
								if (targeted == false) {
									// Only enemies whose movementRetarder equals 1 are taken.
									if (Screen.enemies[j].movementRetarder == 1) {
										target[i] = Screen.enemies[j];
										target[i].setRetarder(getRetarder(), getRetarderDuration());
										
										targetSelected[i] = true;
										break;
									}
								}
							}
						}
						if (targetSelected[i]) {
							timeLastShot[i] = System.currentTimeMillis();
						}
					}
					else {
						// Release the target once the shot has lasted long enough
						if (System.currentTimeMillis() - timeLastShot[i] > 500) {
							targetSelected[i] = false;
							timeLastShot[i] = System.currentTimeMillis();
						}
					}
				}
			}
		}
	}
	
	private int getRetarderDuration() {
		return retarderDuration[idx][upgradeLevel];
	}
	private int getRetarder() {
		return retarder[idx][upgradeLevel];
	}

	/**
	 * Draws a thin cyan wedge and a line from the shot origin to the target's centre. A dead
	 * target is cleared here, so the next updateIceShot drops the selection.
	 */
	private void drawIceShot(Graphics g) {
		for (int bn=0; bn < getShotNumber(); bn++) {
			if (targetSelected[bn] && target[bn] != null) {
				int x1dx = x1 + shot_dx;
				int y1dy = y1 + shot_dy;
				if (shot_x[bn] != x1dx && shot_y[bn] != y1dy) {
					g.setColor(0xffff);
					g.fillTriangle(x1dx, y1dy - 1, x1dx, y1dy + 1, target[bn].middle_x - 1 , target[bn].middle_y - 1);
					g.setColor(0x80ff);
					g.drawLine(x1dx, y1dy, target[bn].middle_x, target[bn].middle_y);
				}
				if (!target[bn].isAlive()) {
					target[bn] = null;
				}
			}
		}
	}
	
	/**
	 * Basic bullets test both the current point and the point one step ahead, and damage only the
	 * first enemy struck. Catapult landings damage every active enemy inside the square box. Ice
	 * beams damage their own target on every update while it is selected. A kill pays the player,
	 * charges the element meter and counts toward the next level. Reaching the kill threshold
	 * upgrades quickly and returns at once, because upgrade replaces the arrays this loop is
	 * indexing.
	 */
	private void checkShotCollision() {
		for (int i = 0; i < getShotNumber(); i++) {
			if (targetSelected[i]) {
				switch (getType()) {
					case Tower.BASIC_TOWER:
						for (int j = 0; j < Screen.enemies.length; j++) {
							if (Screen.enemies[j] != null
							&& Screen.enemies[j].isActive()
							// Colides in shot's both points coordinates
							&& (Screen.enemies[j].collide(shot_x[i], shot_y[i]) 
								|| Screen.enemies[j].collide(shot_x[i] + bulletsVel[i][0], shot_y[i] + bulletsVel[i][1]))) {
								Screen.enemies[j].hurt(damage, idx);
								Screen.enemies[j].setRetarder(getRetarder(), getRetarderDuration());
								shotHitEnemy[i] = true;
								if (!Screen.enemies[j].isAlive()) {
									Screen.player.earnFrom(Screen.enemies[j]);
									updateElement(Screen.enemies[j]);
									Screen.enemies[j].deactivate();
									countKilledEnemies++;
									if (countKilledEnemies >= getEnemiesKilledToUpgrade()) {
										upgrade(true);
										return;
									}
								}
								break;
							}
						}
						break;
					case Tower.CATAPULT_TOWER:
						if (groundReached[i]) {
							Actor shot = new Actor(shotInitDrawX[i] + shot_x[i] - shotColBoxHalfSize, 
											shotInitDrawY[i] + shot_y[i] - shotColBoxHalfSize,
											shotColBoxSize, shotColBoxSize);
							// Check for enemy collision
							for (int j = 0; j < Screen.enemies.length; j++) {
								if (Screen.enemies[j] != null && Screen.enemies[j].isActive()) {
									if (Screen.enemies[j].collide(shot)) {
										shotHitEnemy[i] = true;
										Screen.enemies[j].hurt(damage, idx);
										// Enemy is dead.
										if (!Screen.enemies[j].isAlive()) {
											Screen.player.earnFrom(Screen.enemies[j]);
											updateElement(Screen.enemies[j]);
											Screen.enemies[j].deactivate();
											countKilledEnemies++;
											if (countKilledEnemies >= getEnemiesKilledToUpgrade()) {
												upgrade(true);
												return;
											}
										}
									}
								}
							}
							
						}
						break;
					case Tower.ICE_TOWER:
						for (int j = 0; j < Screen.enemies.length; j++) {
							if (Screen.enemies[j] != null
							&& Screen.enemies[j].isActive()
							&& Screen.enemies[j] == target[i]) {
								target[i].hurt(damage, idx);
								if (!target[i].isAlive()) {
									Screen.player.earnFrom(target[i]);
									updateElement(target[i]);
									Screen.enemies[j].deactivate();
									countKilledEnemies++;
									if (countKilledEnemies >= getEnemiesKilledToUpgrade()) {
										upgrade(true);
										return;
									}
								}
							}
						}
						break;
				}
			}
		}
	}
	
	/**
	 * Adds initialLives + attackValue + speed; for example, 10 + 2 + 1 adds 13. At or above the
	 * objective the meter is clamped and marked ready, and below it the meter is marked not ready.
	 */
	private void updateElement(Enemy enemy) {
		elementCurrentValue[idx] += enemy.initialLives + enemy.attackValue + enemy.speed;
		// Element is charged
		if (elementCurrentValue[idx] >= Screen.level.elementValueObjective[idx]) {
			elementCurrentValue[idx] = Screen.level.elementValueObjective[idx];
			elementPowerReady[idx] = true;
		}
		// Element is not charged yet
		else {
			elementPowerReady[idx] = false;
		}
	}
	
	/**
	 * Empties every element meter and readiness flag; upgradeLevelMax is left as it is.
	 */
	public static void resetElements() {
		for (int i = 0; i < elementCurrentValue.length; i++) {
			elementCurrentValue[i] = 0;
		}
		for (int i = 0; i < elementPowerReady.length; i++) {
			elementPowerReady[i] = false;
		}
	}
	
	/**
	 * Steps the animation back and stores the frame so the next drawBasicTower resumes from it.
	 */
	public void prevFrame() {
		sprite.prevFrame();
		nextFrameAnim = sprite.getFrame();
	}
}
