/*
 * Holds one level's map layers, gates, tower types and per-type values, and drives its attacks.
 * loadMap feeds the map resource through MapParser, which fills layers, tower types and gate
 * connections. initGatesAndObjects then scans the cell codes of layer 1 to create start gates, end
 * gates, pre-built towers and map objects, so it has to run after loadMap. The attack methods pass
 * each call on to every start gate, and updateAttacks declares a win once all of them report
 * finished. The static arrays, filled by LevelsParser, hold per-level resource ids.
 */
package defense;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import mengine.ResourceManager;
import mengine.SoundManager;
import mengine.StateManager;
import mengine.VarsManager;

public class Level {
	/**
	 * Caps each gate array, so layer 1 can hold at most 50 start codes and at most 50 end codes.
	 */
	private static final int MAX_GATES = 50; // max start and end gates
	public static final int STATE_NONE = 0;
	public static final int STATE_WIN = 1;
	public static final int STATE_LOSE = 2;
	/**
	 * Parallel per-level arrays, indexed by a record's position in the levels resource and sized
	 * to Constants.MAX_LEVELS.
	 */
	public static int[] names; 
	public static int[] splashes;
	public static int[] musics;
	public static int[] mapsResource;
	public static int[] attacksResource;
	public static int[] numbers;
	public static int MAX_TOWER_TYPES = 100;
	static int enemiesOut;
	/**
	 * The default of 5 is overwritten by MapParser from the map header, and the field is static,
	 * so every Level shares the last value read.
	 */
	static int ENEMIES_OUT_GAME_OVER = 5;
	/**
	 * Indexed by a tower type's position in the map header's list, the same index used by
	 * towerTypes.
	 */
	public int[] elementEnergyEnemy;
	public int[] elementValueObjective;
	public int[] elementRange;

	EndGate[] endGate = new EndGate[MAX_GATES];
	StartGate[] startGate = new StartGate[MAX_GATES];
	/**
	 * Replaced by the short that MapParser reads from the map header.
	 */
	int INITIAL_MONEY = 100;
	/**
	 * Layer 0 is the terrain, which drawMap and Node read. Layer 1 holds the gate, tower and
	 * object codes.
	 */
	public MapLayer[] layers = new MapLayer[10];
	int cantLayers = 0;
	public int number, resourceMap, resourceAttacks;
	// initial gate connections
	// To: (connection_startGateId, connection_endGateId); From: (i, i+1)
	public int[] gateConnections;
	public int startGatesCount, endGatesCount;
	public int[] towerTypes;
	public int state;
	public int countTowerTypes = 0;

	/**
	 * Layer 1 codes map as follows: 1–9 start gate (code passed on), 10–19 end gate with id
	 * code−10, 20–29 tower of type towerTypes[code−20], 30–49 map object with id code−30. Other
	 * values are ignored. The map is [column][row], so gates get array indexes in column-major
	 * scan order; for example, code 12 makes an end gate with id 2 at index endGatesCount.
	 */
	public void initGatesAndObjects() {
		startGatesCount = 0;
		endGatesCount = 0;

		for (int i = 0; i < layers[1].map.length; i++) {
			for (int j = 0; j < layers[1].map[i].length; j++) {
				if(layers[1].map[i][j] >= 1 && layers[1].map[i][j] <= 9) { // start gate
					startGate[startGatesCount] = new StartGate(i, j, startGatesCount, layers[1].map[i][j]); 
					startGatesCount++;
				}
				if(layers[1].map[i][j] >= 10 && layers[1].map[i][j] <= 19) {// end gate
					endGate[endGatesCount] = new EndGate(i, j, layers[1].map[i][j] - 10);
					endGatesCount++;
				}
				if(layers[1].map[i][j] >= 20 && layers[1].map[i][j] <= 29) {
					Tower tower = new Tower(i, j, towerTypes[layers[1].map[i][j] - 20]);
					tower.framesToFinishBuild = 0; // no waiting since it's initialized for first time
					Screen.constructTowerIn(tower, i, j, Screen.STATE_TOWER);
				}
				if(layers[1].map[i][j] >= 30 && layers[1].map[i][j] <= 49) {
					final MapObject mapObject = new MapObject(i, j, layers[1].map[i][j] - 30);
					Screen.constructObjectIn(mapObject, i, j);
				}
			}
		}

		if (Screen.USE_GATE_CONNECTIONS) {
			// Entries are read two at a time as (start gate index, end gate index) into the
			// scan-order arrays, not the codes.
			for (int i = 0; i < gateConnections.length; i += 2) {
				startGate[gateConnections[i]].endGate = endGate[gateConnections[i + 1]];
			}
		}
	}

	void drawGates(final Graphics g) {
		int i;
		for (i = 0; i < startGatesCount; i++) {
			startGate[i].draw(g);
		}
		for (i = 0; i < endGatesCount; i++) {
			if (endGate[i] != null) {
				endGate[i].draw(g);
			}
		}
		
	}

	public void addLayer(MapLayer layer) {
		// Holds at most 10 layers, the size of the layers array.
		layers[cantLayers++] = layer;
	}

	/**
	 * The first pass draws type 0 under every cell as a base. The second overlays each cell's own
	 * type when its id is above 0, so no base tile is drawn after any overlay.
	 */
	public void drawMap(final Graphics g) {
		int i, j;
		for (i = 0; i < layers[0].map.length; i++) {
			for (j = 0; j < layers[0].map[i].length; j++) {
				layers[0].drawType(0, i, j, g);
			}
		}
		for (i = 0; i < layers[0].map.length; i++) {
			for (j = 0; j < layers[0].map[i].length; j++) {
				if (layers[0].map[i][j] > 0 ){ // draw only if id > 0 (bypass init 0)
					layers[0].drawType(i, j, g);
				}
			}
		}
	}

	/**
	 * The array is allocated lazily with MAX_TOWER_TYPES slots, and countTowerTypes counts the
	 * calls.
	 */
	public void addTowerType(int tt) {
		if (towerTypes == null) {
			towerTypes = new int[MAX_TOWER_TYPES];
		}
		towerTypes[countTowerTypes++] = tt;
	}

	/**
	 * finishedAll starts true, so with zero start gates the first call already wins. Value 3
	 * stores the highest unlocked level index and only rises: stored 2 and current 2 gives 3,
	 * while current 1 leaves 2.
	 */
	public void updateAttacks() {
		boolean finishedAll = true;
		for (int i = 0; i < startGatesCount; i++) {
			startGate[i].updateAttacks();
			if (!startGate[i].finished) finishedAll = false;
		}
		if (finishedAll) {
			Screen.level.state = STATE_WIN;
			int highestUnlocked = VarsManager.getValue(3);
			if (Screen.currentLevelIdx >= highestUnlocked) {
				VarsManager.setValue(3, Screen.currentLevelIdx + 1);
			}
			StateManager.setGameState(13);
		}
	}

	public void sendNextAttack() {
		for (int i = 0; i < startGatesCount; i++) {
			startGate[i].sendNextAttack();
		}
	}

	public void initAttacks() {
		for (int i = 0; i < startGatesCount; i++) {
			startGate[i].initAttacks();
		}
	
	}

	/**
	 * Stops at the first gate that fails, leaving later gates unloaded. With no gates it returns
	 * true.
	 */
	public boolean loadAttacks() {
		for (int i = 0; i < startGatesCount; i++) {
			if (!startGate[i].loadAttacks(resourceAttacks)) {
				return false;
			}
		}
		return true;
	}

	public boolean attacksStarted() { // return true if at least one gate has started its attacks
		for (int i = 0; i < startGatesCount; i++) {
			if (startGate[i].attacksStarted) {
				return true;
			}
		}
		return false;
	}

	/**
	 * resourceMap must be set first; the parser writes its results straight into this Level.
	 */
	public void loadMap() {
		final InputStream is = ResourceManager.getResource(resourceMap);
		new MapParser().parse(is, this);
	}

	public void unload() {
		SoundManager.stopAll();
	}

	/**
	 * Checks start gates only; end gates are not tested.
	 */
	public boolean isGate(int col, int row) {
		for (int i = 0; i < startGatesCount; i++) {
			if (startGate[i].isPos(col, row)) {
				return true;
			}
		}
		return false;
	}

}
