/*
 * Runs the whole game on one full-screen canvas: run() keeps asking for a repaint, and paint()
 * reads the key bitmask, advances the logic for StateManager.gameState and draws the frame, so
 * input, update and drawing share one thread and a fixed order. Nearly all state is static: the
 * cursor cell, the per-cell table, the tower and object grids, the path GridMap, the enemy array
 * and the single workingTower being built, upgraded or sold. Placing or selling a tower sets
 * mapChanged. The next update then starts a background thread that rechecks enemy paths and may
 * revert the build under the Screen.class lock, which updateTowers and drawTowers also take.
 */
package defense;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mengine.Constants;
import mengine.FontsManager;
import mengine.FontsParser;
import mengine.GameParser;
import mengine.ImageFont;
import mengine.KEYS;
import mengine.MDebug;
import mengine.MenuParser;
import mengine.Menus;
import mengine.ResourceManager;
import mengine.ScreensManager;
import mengine.ScreensParser;
import mengine.SoundManager;
import mengine.StateManager;
import mengine.VarsManager;

/**
 * Canvas events fill keysPressed and the pointer fields. The Runnable side is the endless frame
 * loop, so it has to run on its own thread rather than on the event thread.
 */
public class Screen extends Canvas implements Runnable {
    /**
     * Target length of one frame in milliseconds; paint sleeps for whatever the frame did not use,
     * e.g. a 30 ms frame sleeps 50 ms, which caps the loop near 12.5 frames per second.
     */
    static final int FRAME_TIME_COHERENCE = 80;
    /**
     * Frames the cursor must stay still before drawSelectedZone previews the selected tower type's
     * range on an empty cell; at 80 ms per frame that is about 1.6 seconds.
     */
    static final int CURSOR_IDLE_TIMER = 20;
    /**
     * Cell states kept in table: STATE_BUILDING marks a tower still under construction,
     * STATE_TOWER a finished one and STATE_OBJECT a map object; drawTowers draws both tower states
     * but drawBullets only finished ones.
     */
    static final int STATE_NOTHING = 0;
    static final int STATE_TOWER = 1;
    static final int STATE_BUILDING = 3;
    static final int STATE_SELLING = 4;
    static final int STATE_OBJECT = 5;
    /**
     * Length of the enemies array created in initGameVars; an empty slot is null, and
     * updateEnemies nulls a slot once its enemy dies.
     */
    static final int MAX_ENEMIES_IN_SCREEN = 40;
    static final int MAX_VILLAGERS_IN_SCREEN = 20;
    static final int MAX_OBJECTS_IN_SCREEN = 20;
    /**
     * Palette indices passed to the image fonts when drawing numbers and messages.
     */
    static final int PALETTE_FONT_WHITE = 0;
    static final int PALETTE_FONT_RED = 1;
    static final int PALETTE_FONT_YELLOW = 2;
    static final int PALETTE_FONT_GREEN = 3;
    private static final boolean DEBUG_DRAW_SCREEN_TOUCHES = false;
    /**
     * Selected tower type; it also indexes the Tower element power arrays and the level's element
     * range and strength, and drawBottomBar moves it temporarily while drawing the shop row.
     */
    static int curTowerIdx;
    static Image imgBarBottom;
    /**
     * Sprite of the selected tower type, rebuilt by every changeTowerType call and fixed to frame
     * 0.
     */
    static Sprite spCurTower;
    static private Image ventanaTop;
    static private Image ventanaCentro;
    static private Image ventanaBase;
    static private Image ventanaSKok;
    static private Image ventanaSKcancel;
    /**
     * Text id of the alert drawn by drawBottomBar, and the frames it stays; the timer counts down
     * once per drawn bar and the message hides at 0.
     */
    static int alertMsg;
    static int alertMsgTimer;
    /**
     * Frames since the cursor last moved; processKeys resets it on any direction key or quarter
     * jump and otherwise adds one.
     */
    static int cursorIdleTimer = 0;
    static final boolean USE_ENEMIES_OUT = false;
    static Image imgMenu;
    static Image imgGold;
    static Image imgPtos;
    static Image imgEnemiesComing;
    static Image imgEnemiesDead;
    static Image imgDamage;
    static Image imgRango;
    /**
     * Graphics of the pre-rendered map image, and the graphics of the frame being painted; _g is
     * set at the start of paint, before any draw method runs, and is only meaningful during paint.
     */
    static Graphics gBg;
    static Graphics _g;
    static Player player = new Player();
    /**
     * Set by hideNotify and cleared by showNotify; while it is true run() only sleeps and no frame
     * is painted.
     */
    static boolean gamePaused = false;
    /**
     * Cursor cell; setCursorPosition keeps it inside the map, and every action, range preview and
     * element power is centred on it.
     */
    static int row;
    static int col;
    /**
     * Set when a tower is placed or a sale completes; updateEnemies starts a path thread when it
     * sees the flag, and updateGame clears it right after.
     */
    static boolean mapChanged;
    static private long timer;
    static private Image background;
    static int boxSize;
    /**
     * Offsets between table coordinates and GridMap coordinates; with all four at 0 the map has
     * exactly the level's columns and rows, so both index spaces coincide.
     */
    static final int ROWS_OUTSIDE_SCR_T = 0;
    static final int ROWS_OUTSIDE_SCR_B = 0;
    static final int COLS_OUTSIDE_SCR_L = 0;
    static final int COLS_OUTSIDE_SCR_R = 0;
    /**
     * The whole map, pre-rendered once per level by generateTerrain; drawBackground just copies it
     * each frame.
     */
    static Image imgBg;
    static Enemy[] enemies;
    /**
     * Tower being built, upgraded or sold. Only one such action runs at a time, because
     * constructOrUpgradeBuilding and sellBuilding refuse while any of the three flags or
     * isCalculatingPath is set.
     */
    static Tower workingTower;
    static boolean isBuilding;
    static boolean isUpgrading;
    static boolean isSelling;
    /**
     * True while the background path thread runs; new builds and sales are refused in that time.
     */
    static boolean isCalculatingPath;
    static long frameCounter;
    /**
     * Random shake offset applied to the map during state 24; it is reset to 0 when the element
     * effect ends, so state 11 draws unshifted.
     */
    static private int xTranslated;
    static private int yTranslated;
    /**
     * Time of the last accepted cursor move, which processKeys uses to throttle held direction
     * keys.
     */
    static long keyDirectionTime = 0;
    static int SAND_POPULATION;
    static final int ADJACENT_NODES_OPENED = 1;
    static final int KEY_DIRECTION_DELAY = 100;
    private static final int GAME_SOFTKEY_X = 6;
    /**
     * Bitmask of held keys from KEYS.getKeyMap; keyPressed sets bits, keyReleased clears them, and
     * processKeys clears all bits after one frame unless a direction is among them.
     */
    static int keysPressed;
    static private int _xPressed;
    static private int _yPressed;
    public static SoundManager soundManager = new SoundManager();
    public static int enemiesKilled;
    public static boolean USE_GATE_CONNECTIONS = false;
    /**
     * Lazily built 20 by 20 tile of translucent black pixels that darkenScreen stamps across the
     * screen.
     */
    private static int[] opaques;
    /**
     * Element power animation state: how many effect sprites were created, the pixel centre of the
     * effect, and a frame counter that paces new sprites.
     */
    private static int cantElementItems;
    private static int xElement;
    private static int yElement;
    private static int elementFrame;
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * False until updateScreen has loaded the current plain screen. Every transition through
     * goToNextState, goToPreviousState or a timeout clears it, so the next screen, or the same one
     * entered again, is loaded afresh.
     */
    private static boolean updated;
    static Level level;
    /**
     * Per-cell state grid indexed [col][row] with the STATE_ values; towers and mapObjects hold
     * the matching objects at the same indices.
     */
    static int[][] table;
    static Tower[][] towers;
    static MapObject[][] mapObjects;
    /**
     * Pathfinding grid: closed nodes block enemies, and each node carries the tower damage that
     * updateDamageInNeighbors adds around every tower.
     */
    static GridMap map;
    static Node[] sandyNodes;
    /**
     * Index of the current state in the ScreensManager arrays, or -1 when updateScreen found no
     * entry; the key, pointer and draw code check it before use.
     */
    private static int idx;
    static int currentLevelIdx;

    protected Screen() {
        // Full-screen mode gives the canvas the whole display, including the strip where softkey
        // labels would otherwise go, so the game draws its own softkeys.
        setFullScreenMode(true);
    }

    private void init() {
        // Saved variables load before anything else; state 25 later reads the level index from
        // them.
        VarsManager.loadSavedVars();

        keysPressed = 0;
        frameCounter = 0;
        // State 2 makes the first updateGame call parse every data file before any level or menu
        // is shown.
        StateManager.gameState = 2;
        StateManager.gameSubState = 0;
        StateManager.prevGameState = -1;
        StateManager.gameStateTimer = 0;
        // Bottom bar icons load once here; loadLevel does not reload them.
        imgPtos = ResourceManager.getImage("/data/ico_puntos.png");
        imgGold = ResourceManager.getImage("/data/ico_gold.png");
        imgEnemiesComing = ResourceManager.getImage("/data/ico_enemigos_entrando.png");
        imgEnemiesDead = ResourceManager.getImage("/data/ico_enemigos_muertos.png");
        imgDamage = ResourceManager.getImage("/data/ico_attack.png");
        imgRango = ResourceManager.getImage("/data/ico_rango.png");
        imgBarBottom = ResourceManager.getImage("/data/barra_bottom.png");
        imgMenu = ResourceManager.getImage("/data/menu.png");
    }

    /**
     * Called when the canvas is shown; resumes the game
     */
    @Override
    public void showNotify() {
        gameStart();
    }

    /**
     * Called when the canvas is hidden; pauses the game
     */
    @Override
    public void hideNotify() {
        gamePause();
    }

    /**
     *Main game loop
     */
    @Override
    public void run() {
        // init runs on the loop thread, so saved vars and icons are loaded before the first frame
        // is requested.
        init();

        try {
            while (true) {
                if (!gamePaused) {
                    // Update keys and do game logic
                    repaint(); // Calls paint method in background
                    // serviceRepaints blocks until the pending paint has returned, so each pass of
                    // the loop is exactly one frame and frames never overlap.
                    serviceRepaints();
                } else { // if paused
                    // While paused the loop polls the flag every 100 ms instead of spinning.
                    Thread.sleep(100);
                }
            }
        } catch (Throwable e) {
            Debug.printStackTrace(e);
        }
    }

    /**
     * Main paint method: processes keys, updates the game and draws a frame (Canvas method)
     */
    @Override
    public void paint(Graphics g) {
        // States below 2 draw nothing. From state 2 on, every paint is a full logic step, so a
        // repaint requested by the system also advances the game.
        if (StateManager.gameState > 1) {
            long frameStartTime = System.currentTimeMillis();
            try {
                // Stored for the static draw methods, which all draw through _g.
                _g = g;

                // Keys are read first so this frame's input takes effect in the same frame's
                // update and drawing.
                processKeys();

                updateGame();

                drawGame();
                frameCounter++;

                // Game loop timing
                long timeToSleep = FRAME_TIME_COHERENCE -
                        (System.currentTimeMillis() - frameStartTime);

                // If a frame took 80 ms or longer, nothing sleeps and the next frame starts at
                // once.
                if (timeToSleep > 0) {
                    Thread.sleep(timeToSleep);
                }
            } catch (Throwable e) {
                // An error in one frame is logged and the loop goes on with the next frame.
                Debug.printStackTrace(e);
            }
        }
    }

    public void gameStart() {
        gamePaused = false;
    }

    public void gamePause() {
        gamePaused = true;
    }

    /**
     * Applies keysPressed to the current state once per frame. The map states move the cursor or
     * act, state 13 waits for FIRE, and other states go to the plain-screen handler and to the
     * menu code.
     */
    static void processKeys() {
        // The DIRECTION bits are the one-cell cursor moves. They stay set while held, so they are
        // dropped unless KEY_DIRECTION_DELAY ms have passed since the last accepted move; a held
        // direction repeats at most once per 100 ms.
        if ((keysPressed & KEYS.DIRECTION) != 0) {
            long curTime = System.currentTimeMillis();

            // Example: after a move accepted at t=1000, a held direction is ignored until t=1100,
            // and the accepted move stores the new time.
            if (keyDirectionTime + KEY_DIRECTION_DELAY > curTime) {
                keysPressed &= ~KEYS.DIRECTION;
            } else {
                keyDirectionTime = curTime;
            }
        }

        // States 2 and 14 ignore input; they load or exit within their own update.
        switch (StateManager.gameState) {
            case 2:
            case 14:
                break;
            case 11:
            case 24: {
                // Keys are tested in priority order, so only the first matching key in this chain
                // acts in a frame even if several are held.
                if ((keysPressed & KEYS.KEY0) != 0) {
                    // In state 24, updateElements and drawElements read the sprite arrays at
                    // curTowerIdx, so the type is not switched while that animation runs.
                    if (StateManager.gameState != 24) {
                        changeTowerType();
                    }
                } else if ((keysPressed & KEYS.KEY1) != 0) {
                    // Jump the cursor to one quarter of the map
                    setCursorPosition(level.layers[0].columns / 4 - 1, level.layers[0].rows / 4 - 1);
                } else if ((keysPressed & KEYS.KEY3) != 0) {
                    // Example for a 16 by 12 map: key 1 puts the cursor at column 3 row 2, and key
                    // 9 at column 12 row 9; setCursorPosition ignores any coordinate outside the
                    // map.
                    setCursorPosition(level.layers[0].columns * 3 / 4, level.layers[0].rows / 4 - 1);
                } else if ((keysPressed & KEYS.KEY7) != 0) {
                    setCursorPosition(level.layers[0].columns / 4 - 1, level.layers[0].rows * 3 / 4);
                } else if ((keysPressed & KEYS.KEY9) != 0) {
                    setCursorPosition(level.layers[0].columns * 3 / 4, level.layers[0].rows * 3 / 4);
                } else if ((keysPressed & KEYS.UP) != 0) {
                    setCursorPosition(col, row - 1);
                } else if ((keysPressed & KEYS.LEFT) != 0) {
                    setCursorPosition(col - 1, row);
                } else if ((keysPressed & KEYS.RIGHT) != 0) {
                    setCursorPosition(col + 1, row);
                } else if ((keysPressed & KEYS.DOWN) != 0) {
                    setCursorPosition(col, row + 1);
                } else if ((keysPressed & KEYS.FIRE) != 0) {
                    // FIRE either releases the ready element power of the selected type, or builds
                    // or upgrades on the cursor cell.
                    doBuilding();
                } else if ((keysPressed & KEYS.STAR) != 0) {
                    sellBuilding();
                } else if ((keysPressed & KEYS.POUND) != 0) {
                    level.sendNextAttack();
                } else if ((keysPressed & KEYS.LSOFTKEY) != 0) {
                    // The left softkey switches to state 12, the same target as the on-screen menu
                    // button in pointerReleased.
                    StateManager.setGameState(12);
                }

                // QUADRANTS is the four quarter jumps (keys 1, 3, 7 and 9); any cursor move
                // restarts the idle count that gates the range preview in drawSelectedZone.
                if ((keysPressed & KEYS.DIRECTION) != 0 || (keysPressed & KEYS.QUADRANTS) != 0) {
                    cursorIdleTimer = 0;
                } else {
                    cursorIdleTimer++;
                }

                break;
            }
            case 13: {
                if ((keysPressed & KEYS.FIRE) != 0) {
                    StateManager.setGameState(9);
                }
                break;
            }
            default: {
                // Both handlers see the same bits; the local one acts only when idx matches this
                // state.
                processKeys(keysPressed, StateManager.gameState);
                Menus.processKeys(keysPressed, StateManager.gameState);
            }
        }

        //Vover a poner el estado a ninguna tecla presionada, depende si hay una tecla presionada
        if ((keysPressed & KEYS.DIRECTION) == 0 && keysPressed != 0) {
            clearKeys();
        }
    }

    /**
     * FIRE on the map: a ready element power of the selected type takes priority over building or
     * upgrading.
     */
    private static void doBuilding() {
        if (Tower.elementPowerReady[curTowerIdx]) {
            unleashElementPower();
        } else {
            constructOrUpgradeBuilding();
        }
    }

    /**
     * Starts the selected element's power: spawns the first effect sprite, deals all its damage at
     * once, then empties the charge and enters state 24, in which updateElements and drawElements
     * only animate.
     */
    private static void unleashElementPower() {
        // Reset before createElementItem, since the later spawns in updateElements depend on this
        // count and centre.
        elementFrame = 0;
        cantElementItems = 0;

        createElementItem(0);

        // Damage is dealt here in full; the animation that follows is only visual.
        elementAttackEnemies();
        elementAttackVillagers();

        Tower.elementPowerReady[curTowerIdx] = false;
        Tower.elementCurrentValue[curTowerIdx] = 0;
        StateManager.setGameState(24);
    }

    /**
     * Builds effect sprite i for the selected element. Sprite 0 fixes the effect centre at the
     * top-left pixel of the cursor cell, and every sprite gets a random point within -25..24
     * pixels of that centre on each axis.
     */
    private static void createElementItem(int i) {
        cantElementItems++;

        if (i == 0) {
            xElement = col * level.layers[0].cellWidth;
            yElement = row * level.layers[0].cellHeight;
        }

        int height = Tower.imgElement[curTowerIdx].getHeight();
        int[] frameSeq = null;

        int xObj = xElement + random.nextInt(50) - 25;
        int yObj = yElement + random.nextInt(50) - 25;

        int w;

        // Air: 17-pixel frames played twice in place; drawElements removes the sprite when its
        // sequence wraps back to the start.
        if (curTowerIdx == Tower.ELEMENT_AIR) {
            w = 17;
            frameSeq = new int[]{0, 1, 2, 3,  0, 1, 2, 3};

            Tower.spElement[curTowerIdx][i] = new Sprite(Tower.imgElement[curTowerIdx], w, height);
            Tower.spElement[curTowerIdx][i].setPosition(xObj, yObj);
        } else if (curTowerIdx == Tower.ELEMENT_FIRE) {
            w = 12;
            frameSeq = new int[]{0};

            Tower.spElement[curTowerIdx][i] = new Sprite(Tower.imgElement[curTowerIdx], w, height);
            // Fire starts at the top, shifted right by 2 pixels for each 15 pixels of target
            // height, and updateElements moves it by (-2, 15) per frame so it lands on its target.
            // Example: target (100, 90) starts at (112, 0) and after 6 moves is at (100, 90).
            Tower.spElement[curTowerIdx][i].setPosition(xObj + ((yObj / 15) * 2), 0);

            // Landing point kept for updateElements, which swaps in the flash frames once the
            // sprite reaches this y.
            Tower.spElementCoordsObjective[curTowerIdx][i][0] = xObj;
            Tower.spElementCoordsObjective[curTowerIdx][i][1] = yObj;
        } else if (curTowerIdx == Tower.ELEMENT_ICE) {
            w = 27;
            frameSeq = new int[]{0};

            Tower.spElement[curTowerIdx][i] = new Sprite(Tower.imgElement[curTowerIdx], w, height);
            // Ice uses the same diagonal fall as fire, with 27-pixel frames.
            Tower.spElement[curTowerIdx][i].setPosition(xObj + ((yObj / 15) * 2), 0);

            Tower.spElementCoordsObjective[curTowerIdx][i][0] = xObj;
            Tower.spElementCoordsObjective[curTowerIdx][i][1] = yObj;
        } else if (curTowerIdx == Tower.ELEMENT_EARTH) {
            // Earth uses one frame the size of the whole image; instead of moving, it shows
            // through a growing window.
            frameSeq = new int[]{0};

            int width = Tower.imgElement[curTowerIdx].getWidth();

            Tower.spElement[curTowerIdx][i] = new Sprite(Tower.imgElement[curTowerIdx], width, height);

            // Centered on the selected cell.
            Tower.spElement[curTowerIdx][i].setPosition(xElement - (width / 2) + (level.layers[0].cellWidth / 2), yElement - (height / 2) + (level.layers[0].cellHeight / 2));

            // For earth these two slots are the width and height of the clip window that
            // drawElements uses; they start at 5 by 5 and updateElements grows them.
            Tower.spElementCoordsObjective[curTowerIdx][i][0] = 5;
            Tower.spElementCoordsObjective[curTowerIdx][i][1] = 5;
        }

        // frameSeq stays null only when curTowerIdx matches none of the four elements, and in that
        // case no sprite was built either.
        if (frameSeq != null) {
            Tower.spElement[curTowerIdx][i].setFrameSequence(frameSeq);
        }
    }

    /**
     * Handles keys for a plain screen found by updateScreen; idx must point at the entry for the
     * current state. events 0 advances on KEYS.FIRE, events 1 goes back on KEYS.BACK.
     */
    private static void processKeys(int keys, int state) {
        // Before the screens file is parsed there are no entries to match.
        if (ScreensManager.states == null) {
            return;
        }
        // idx can still point at the previous screen during the frame in which the state changed;
        // this check keeps its events from firing for the new state.
        if (idx < 0 || ScreensManager.states[idx] != state) {
            return;
        }
        if (ScreensManager.events[idx] == 0 && (keys & KEYS.FIRE) != 0) {
            goToNextState();
        }
        if (ScreensManager.events[idx] == 1 && (KEYS.BACK & keys) != 0) {
            goToPreviousState();
        }
    }

    /**
     * A back state of 1 means the entry has no back target, which matches the flag drawScreen
     * passes to drawSoftkeys; updated is cleared in either case.
     */
    private static void goToPreviousState() {
        updated = false;  //Permite que se ejecute la misma pantalla al volver
        if (ScreensManager.backStates[idx] != 1) {
            StateManager.setGameState(ScreensManager.backStates[idx]);
        }
    }

    /**
     * Same as goToPreviousState, but follows nextStates.
     */
    private static void goToNextState() {
        updated = false; //Permite que se ejecute la misma pantalla al volver
        if (ScreensManager.nextStates[idx] != 1) {
            StateManager.setGameState(ScreensManager.nextStates[idx]);
        }
    }

    static void clearKeys() {
        keysPressed = 0;
    }

    @Override
    protected void keyPressed(int key) {
        if (GAME.PRINT) {
            System.out.println("keypressed " + key);
        }
        // Bits are ORed in, so several held keys combine; the game reads them only at the next
        // paint.
        keysPressed |= KEYS.getKeyMap(key);
    }

    @Override
    protected void keyReleased(int key) {
        if (GAME.PRINT) {
            System.out.println("keyreleased " + key);
        }
        // Only the released key's bits are cleared, and other held keys stay set.
        keysPressed &= ~KEYS.getKeyMap(key);
    }

    @Override
    protected void pointerPressed(int x, int y) {
        // The press point is only stored; the action happens on release.
        _xPressed = x;
        _yPressed = y;
    }

    @Override
    protected void pointerReleased(int x, int y) {
        _xPressed = 0;
        _yPressed = 0;

        // Menus get the touch first and consume it when they handle it.
        if (Menus.pointerReleased(x, y, StateManager.gameState)) {
            return;
        }

        // On the map a touch moves the cursor. The raw screen coordinates are divided by the cell
        // size, so this relies on the map being drawn from the screen origin.
        if (StateManager.gameState == 11) {
            int touchedCol = x / level.layers[0].cellWidth;
            int touchedRow = y / level.layers[0].cellHeight;

            // Touches to the right of or below the map go on to the shop row and softkey checks.
            if (touchedCol < level.layers[0].columns && touchedRow < level.layers[0].rows) {
                col = touchedCol;
                row = touchedRow;
                boolean isGate = level.isGate(col, row);

                // Tapping a gate cell sends the next attack, the touch counterpart of POUND.
                if (isGate) {
                    level.sendNextAttack();
                }
            } else if (x >= GAME.BUY_TOWER_IMG_X && y >= GAME.BUY_TOWER_IMG_Y) {
                int left = GAME.BUY_TOWER_IMG_X;

                // Shop slots run left to right, each as wide as that tower's first-level width
                // plus the margin. Example: start 10, widths 30, margin 5: slot 0 covers x 10..44
                // and slot 1 covers x 45..79.
                for (int i = 0; i < level.countTowerTypes; i++) {
                    int right = Tower.widths[i][0] + GAME.BUY_TOWER_MARGIN_HORIZ;

                    if (x < left + right) {
                        // Picking a slot also acts at once on the current cursor cell, like
                        // pressing FIRE.
                        changeTowerType(i);
                        doBuilding();
                        return;
                    }

                    left += right;
                }
            } else if (x >= GAME_SOFTKEY_X && x <= imgMenu.getWidth() + GAME_SOFTKEY_X && y >= getGameSoftkeyY()) {
                StateManager.setGameState(12);
            }
        } else if (StateManager.gameState == 5) {
            goToNextState();
        } else if (StateManager.gameState == 20 || StateManager.gameState == 17) {
            goToPreviousState();
        } else if (StateManager.gameState == 13) {
            StateManager.setGameState(9);
        }
    }

    /**
     * Update the logic of the current game state
     */
    void updateGame() {
        // Each case runs the logic of one state for one frame; state 2 parses every data file in
        // this single frame and then moves to state 3.
        switch (StateManager.gameState) {
            case 2:
                GameParser gp = new GameParser();
                gp.parse(ResourceManager.getResource("/data/game.bin"));
                FontsParser fp = new FontsParser();
                fp.parse(ResourceManager.getResource(ResourceManager.fontsResource));
                //Load fonts
                try {
                    FontsManager.font = new ImageFont(0);
                    FontsManager.fontBig = new ImageFont(1);
                    FontsManager.fontMedium = new ImageFont(2);
                    FontsManager.font.loadPalettes();
                    FontsManager.fontBig.loadPalettes();
                    FontsManager.fontMedium.loadPalettes();
                } catch (Exception e) {
                    e.printStackTrace();
                    MDebug.debug(e.getMessage());
                }
                FontsManager.font.setBaseline(8);
                FontsManager.fontBig.setBaseline(9);
                MenuParser mp = new MenuParser();
                mp.parse(ResourceManager.getResource(ResourceManager.menusResource));
                ScreensParser sp = new ScreensParser();
                sp.parse(ResourceManager.getResource(ResourceManager.screensResource));
                TowerParser tp = new TowerParser();
                tp.parse(ResourceManager.getResource(ResourceManager.towersResource));
                MapObjectsParser mop = new MapObjectsParser();
                mop.parse(ResourceManager.getResource(ResourceManager.mapObjectsResource));
                EnemiesParser ep = new EnemiesParser();
                ep.parse(ResourceManager.getResource(ResourceManager.enemiesResource));
                VillagersParser vp = new VillagersParser();
                vp.parse(ResourceManager.getResource(ResourceManager.villagersResource));
                LevelsParser lp = new LevelsParser();
                lp.parse(ResourceManager.getResource(ResourceManager.levelsResource));
                StateManager.setGameState(3);
                break;
            // State 25 restores the saved level index and then falls through to load it like state
            // 10, which uses currentLevelIdx as already set.
            case 25:
                currentLevelIdx = VarsManager.getValue(2);
            case 10:
                loadLevel(currentLevelIdx);
                // The level loads in a single frame and play starts in state 11.
                StateManager.setGameState(11);
                break;
            case 11:
            case 24:
                // Enemies move first, so they see this frame's mapChanged; then the level updates
                // its attacks, towers resolve builds and update, and the element effect advances.
                updateEnemies();
                // Cleared after updateEnemies has seen it, so one map change starts only one path
                // thread; a sale that updateTowers finishes below sets it again for the next frame.
                mapChanged = false;
                level.updateAttacks();
                updateTowers();
                updateElements();
                break;
            case 13:
                break;
            case 23: {
                if (StateManager.gameSubState == 0) {
                    if (level != null) {
                        level.unload();
                    }
                    StateManager.gameSubState++; //Para que no vuelva a liberar
                }
                StateManager.setGameState(9);
                break;
            }
            case 14: {
                // State 14 asks the MIDlet to destroy itself.
                MobileTowerDefense.midlet.destroyApp(true);
                break;
            }
            default: {
                // Plain screens from the screens file are tried first; if updateScreen reports the
                // state as not handled, the menu code updates it.
                if (!updateScreen(StateManager.gameState)) {
                    Menus.updateMenu(StateManager.gameState);
                }
            }
        }
        // Counts the frames spent in the current state.
        StateManager.gameStateTimer++;
    }

    /**
     * Hurts every living enemy whose box overlaps a square of elementRange cells centred on the
     * cursor cell. Example: with boxSize 16, range 3 and cursor column 5, the square spans x
     * 64..112.
     */
    private static void elementAttackEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].isAlive()) {
                int sizeCursor = boxSize * level.elementRange[curTowerIdx];

                int x1 = col * boxSize + boxSize / 2 - sizeCursor / 2;
                int x2 = x1 + sizeCursor;
                int y1 = row * boxSize + boxSize / 2 - sizeCursor / 2;
                int y2 = y1 + sizeCursor;

                if (enemies[i].x1 <= x2 && enemies[i].x2 >= x1 && enemies[i].y1 <= y2 && enemies[i].y2 >= y1) {
                    enemies[i].hurt(level.elementEnergyEnemy[curTowerIdx], 0);
                }
            }
        }
    }

    /**
     * Same square test for the level's end gates, but each gate counts as the top-left pixel of
     * its cell and loses energy directly.
     */
    private static void elementAttackVillagers() {
        for (int i = 0; i < level.endGatesCount; i++) {
            if (level.endGate[i] != null && level.endGate[i].isAlive()) {
                int sizeCursor = boxSize * level.elementRange[curTowerIdx];

                int x1 = col * boxSize + boxSize / 2 - sizeCursor / 2;
                int x2 = x1 + sizeCursor;
                int y1 = row * boxSize + boxSize / 2 - sizeCursor / 2;
                int y2 = y1 + sizeCursor;

                if ((level.endGate[i].node.x * level.layers[0].cellWidth) <= x2 && (level.endGate[i].node.x * level.layers[0].cellWidth) >= x1 &&
                        (level.endGate[i].node.y * level.layers[0].cellHeight) <= y2 && (level.endGate[i].node.y * level.layers[0].cellHeight) >= y1) {
                    level.endGate[i].energy -= level.elementEnergyEnemy[curTowerIdx];
                }
            }
        }
    }

    /**
     * Advances the state-24 animation. When every slot of the selected element's sprite array is
     * empty at the start of a pass, play returns to state 11 and the shake offset is cleared.
     */
    private void updateElements() {
        if (StateManager.gameState != 24) {
            return;
        }

        boolean finished = true;

        for (int i = 0; i < Tower.spElement[curTowerIdx].length; i++) {
            Sprite sp = Tower.spElement[curTowerIdx][i];

            if (sp == null) {
                continue;
            }

            // Any sprite still present keeps the effect running.
            finished = false;

            if (curTowerIdx == Tower.ELEMENT_FIRE) {
                // A one-frame sequence means the sprite is still falling. Once it reaches its
                // target y it is snapped there and switched to the flash frames, which
                // drawElements plays and then removes.
                if (sp.getFrameSequenceLength() == 1) {
                    if (sp.getY() >= Tower.spElementCoordsObjective[curTowerIdx][i][1]) {
                        // Show flash after finished.
                        sp.setFrameSequence(new int[]{0, 1, 2, 3, 4, 5});
                        sp.setPosition(sp.getX(), Tower.spElementCoordsObjective[curTowerIdx][i][1]);
                    } else {
                        sp.move(-2, 15);
                    }
                }

                // Create next and later elements.
                if (cantElementItems <= Tower.spElement[curTowerIdx].length && i < Tower.spElement[curTowerIdx].length - 1) {
                    if (Tower.spElement[curTowerIdx][i + 1] == null && elementFrame % 2 == 0) {
                        createElementItem(i + 1);
                        break;
                    }
                }
            }
            if (curTowerIdx == Tower.ELEMENT_ICE) {
                if (sp.getFrameSequenceLength() == 1) {
                    if (sp.getY() >= Tower.spElementCoordsObjective[curTowerIdx][i][1]) {
                        // Show flash after finished.
                        sp.setFrameSequence(new int[]{0, 1, 2, 3, 4});
                        sp.setPosition(sp.getX(), Tower.spElementCoordsObjective[curTowerIdx][i][1]);
                    } else {
                        sp.move(-2, 15);
                    }
                }

                // Create next and later elements.
                if (cantElementItems <= Tower.spElement[curTowerIdx].length && i < Tower.spElement[curTowerIdx].length - 1) {
                    if (Tower.spElement[curTowerIdx][i + 1] == null && elementFrame % 2 == 0) {
                        createElementItem(i + 1);
                        break;
                    }
                }
            }
            if (curTowerIdx == Tower.ELEMENT_AIR) {
                // Create next and later elements.
                if (cantElementItems <= Tower.spElement[curTowerIdx].length && i < Tower.spElement[curTowerIdx].length - 1) {
                    // Air spawns the next sprite when the current one is at its third sequence
                    // entry, and shifts it by -3..2 pixels on each axis.
                    if (Tower.spElement[curTowerIdx][i].getFrame() == 2) {
                        createElementItem(i + 1);
                        sp.move(random.nextInt(6) - 3, random.nextInt(6) - 3);
                    }
                }
            }
            if (curTowerIdx == Tower.ELEMENT_EARTH) {
                if (cantElementItems == 0) {
                    createElementItem(0);
                } else {
                    // Each frame widens the earth clip window by 3 pixels on each axis until its
                    // area exceeds the sprite's, and then drops the sprite. Example: a 60 by 60
                    // image is dropped once the window reaches 62 by 62, after 19 steps.
                    Tower.spElementCoordsObjective[curTowerIdx][i][0] += 3;
                    Tower.spElementCoordsObjective[curTowerIdx][i][1] += 3;

                    if (Tower.spElementCoordsObjective[curTowerIdx][i][0] * Tower.spElementCoordsObjective[curTowerIdx][i][1] > Tower.spElement[curTowerIdx][i].getWidth() * Tower.spElement[curTowerIdx][i].getHeight()) {
                        Tower.spElement[curTowerIdx][i] = null;
                    }
                }
            }
        }

        // elementFrame paces fire and ice spawns through its parity.
        elementFrame++;
        if (finished) {
            StateManager.setGameState(11);
            xTranslated = 0;
            yTranslated = 0;
        }
    }

    /**
     * Runs a plain screen from the screens file. The first call for a state looks up its entry,
     * loads its background and, for timed screens (events 2), starts the clock. Later calls return
     * true for untimed screens; timed ones switch to the next state once the timer passes and
     * return false, so the menu code also updates them. A state with no entry returns false.
     */
    private static boolean updateScreen(int state) {
        boolean handled = true;
        if (ScreensManager.states == null) {
            // With no screens parsed, every state counts as handled.
            return true;
        }
        if (!updated) {
            int i;
            idx = -1;
            for (i = 0; i < ScreensManager.states.length; i++) {
                if (ScreensManager.states[i] == StateManager.gameState) {
                    idx = i;
                    break;
                }
            }
            if (idx < 0) {
                return false;
            }
            try {
                // A load failure is only logged; background keeps whatever it held before.
                background = ResourceManager.getImage(ScreensManager.backgrounds[idx]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ScreensManager.events[idx] == 2) {
                timer = System.currentTimeMillis();
            }
            updated = true;
            return handled;
        } else {
            if (ScreensManager.events[idx] == 2) {
                // Example: timers 3000 switches about 3 seconds after the screen's first update,
                // checked once per frame.
                if (System.currentTimeMillis() - timer > ScreensManager.timers[idx]) {
                    updated = false; //Permite que se ejecute la misma pantalla al volver
                    StateManager.setGameState(ScreensManager.nextStates[idx]);
                }
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Builds a level in a fixed order: map data first, because initGameVars sizes every grid from
     * layer 0; then attacks; then the terrain image drawn from the loaded map; element charges are
     * reset and the music started last.
     */
    private void loadLevel(int i) {
        level = new Level();
        level.number = Level.numbers[i];
        level.resourceMap = Level.mapsResource[i];
        level.resourceAttacks = Level.attacksResource[i];

        //Load map
        level.loadMap();
        initGameVars();

        if (!level.loadAttacks()) {
            System.err.println("Fatal Error: Could not load attack file!");
            // A missing attack file requests state 14, the exit state.
            StateManager.setGameState(14);
        }

        level.initAttacks();
        generateTerrain();
        Tower.resetElements();

        //Sounds and music
        soundManager.playSound(Level.musics[i], 0); //Load level music

        // The bottom bar derives the enemies still to come from this count.
        enemiesKilled = 0;
    }

    /**
     * Clips to the play field and then draws by state. The map states draw back to front: terrain,
     * gates, objects, enemies, towers, shots, element effects and cursor, with the bottom bar
     * last.
     */
    static void drawGame() {
        _g.setClip(GAME.PLAY_FIELD_X, GAME.PLAY_FIELD_Y, GAME.PLAY_FIELD_W, GAME.PLAY_FIELD_H);
        switch (StateManager.gameState) {
            case 2:
            case 10:
            case 14:
                break;
            case 24:
                // State 24 shakes the map by -3..2 pixels each frame and falls through to the
                // normal map drawing.
                xTranslated = random.nextInt(6) - 3;
                yTranslated = random.nextInt(6) - 3;

                _g.translate(xTranslated, yTranslated);
            case 11: {
                drawBackground();
                level.drawGates(_g); //portales
                drawMapObjects();
                drawEnemies();
                drawTowers();
                drawBullets();
                drawElements();
                drawSelectedZone();

                // Undoing the shift before the bar keeps the bar steady; in state 11 both offsets
                // are 0, so this changes nothing.
                _g.translate(-xTranslated, -yTranslated);
                drawBottomBar();
                break;
            }
            case 13:
                drawGameOver();
                break;
            default: {
                // drawScreen returns false when it found no loaded screen or drew a window, and
                // then the menu is drawn.
                if (!drawScreen(_g, StateManager.gameState)) {
                    Menus.drawMenu(_g, StateManager.gameState);
                }
            }
        }
    }

    /**
     * Paints each live effect sprite and advances its animation here rather than in
     * updateElements. Fire and ice sprites in their flash, and every air sprite, are removed once
     * nextFrame wraps back to sequence entry 0.
     */
    private static void drawElements() {
        if (StateManager.gameState != 24) {
            return;
        }

        for (int i = 0; i < Tower.spElement[curTowerIdx].length; i++) {
            if (Tower.spElement[curTowerIdx][i] != null) {
                int oldClipX = 0, oldClipY = 0, oldClipW = 0, oldClipH = 0;

                // Earth is drawn through a window centred on the sprite, sized by
                // spElementCoordsObjective, so it appears to grow; the previous clip is saved here
                // and restored after painting.
                if (curTowerIdx == Tower.ELEMENT_EARTH) {
                    oldClipX = _g.getClipX();
                    oldClipY = _g.getClipY();
                    oldClipW = _g.getClipWidth();
                    oldClipH = _g.getClipHeight();

                    _g.setClip(Tower.spElement[curTowerIdx][i].getX() + (Tower.spElement[curTowerIdx][i].getWidth() / 2) - (Tower.spElementCoordsObjective[curTowerIdx][i][0] / 2),
                            Tower.spElement[curTowerIdx][i].getY() + (Tower.spElement[curTowerIdx][i].getHeight() / 2) - (Tower.spElementCoordsObjective[curTowerIdx][i][1] / 2),
                            Tower.spElementCoordsObjective[curTowerIdx][i][0], Tower.spElementCoordsObjective[curTowerIdx][i][1]);
                }

                Tower.spElement[curTowerIdx][i].paint(_g);

                if (curTowerIdx == Tower.ELEMENT_FIRE && Tower.spElement[curTowerIdx][i].getFrameSequenceLength() > 1) {
                    Tower.spElement[curTowerIdx][i].nextFrame();

                    if (Tower.spElement[curTowerIdx][i].getFrame() == 0) {
                        Tower.spElement[curTowerIdx][i] = null;
                    }
                }
                if (curTowerIdx == Tower.ELEMENT_ICE && Tower.spElement[curTowerIdx][i].getFrameSequenceLength() > 1) {
                    Tower.spElement[curTowerIdx][i].nextFrame();

                    if (Tower.spElement[curTowerIdx][i].getFrame() == 0) {
                        Tower.spElement[curTowerIdx][i] = null;
                    }
                }
                if (curTowerIdx == Tower.ELEMENT_AIR) {
                    Tower.spElement[curTowerIdx][i].nextFrame();

                    if (Tower.spElement[curTowerIdx][i].getFrame() == 0) {
                        Tower.spElement[curTowerIdx][i] = null;
                    }
                }
                if (curTowerIdx == Tower.ELEMENT_EARTH) {
                    _g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                }
            }
        }
    }

    /**
     * Draws the plain screen loaded by updateScreen. It returns true only after a type 0 screen,
     * so the menu is not drawn over it; a type 1 window, and any state without a loaded matching
     * entry, return false and let the menu draw.
     */
    private static boolean drawScreen(Graphics g, int state) {
        if (ScreensManager.states == null) {
            return true;
        }
        if (!updated || idx < 0 || ScreensManager.states[idx] != state) {
            return false;
        }
        g.setClip(0, 0, Constants.SCREEN_W, Constants.SCREEN_H);
        if (ScreensManager.clearScreen[idx] == 1) {
            g.setColor(0x000000);
            g.fillRect(0, 0, Constants.SCREEN_W, Constants.SCREEN_H);
        } else if (ScreensManager.clearScreen[idx] == 2) {
            // stateOpaqued remembers the state already darkened, so the translucent layer is not
            // blended again on every frame of the same state.
            if (StateManager.stateOpaqued != state) { //Para que se dibuje una sola vez
                darkenScreen(g);
                StateManager.stateOpaqued = state;
            }
        }

        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }
        switch (ScreensManager.types[idx]) {
            case 0: {
                FontsManager.font.drawString(g, ResourceManager.getText(ScreensManager.titles[idx]), Constants.SCREEN_HALF_W,
                        30, Graphics.HCENTER);
                FontsManager.font.drawString(g, ResourceManager.getText(ScreensManager.texts[idx]), Constants.SCREEN_HALF_W,
                        80, Graphics.HCENTER);
                // The prompt blinks: it is visible while the millisecond clock modulo 1500 is
                // above 500, that is 1000 of every 1500 ms, and only on screens that FIRE
                // advances.
                if (ScreensManager.events[idx] == 0 && System.currentTimeMillis() % 1500 > 500) {
                    FontsManager.font.drawString(g, ResourceManager.getText(1044),
                            Constants.SCREEN_HALF_W, 288, Graphics.HCENTER);
                }
                Menus.drawSoftkeys(g, false,
                        ScreensManager.backStates[idx] != 1,
                        Constants.SCREEN_W, Constants.SCREEN_H, 0, 0, false);
                return true;
            }
            case 1: {
                // Window images load on first use and stay cached in statics.
                if (ventanaTop == null) {
                    ventanaTop = ResourceManager.getImage("/data/ventana_top.png");
                }
                if (ventanaCentro == null) {
                    ventanaCentro = ResourceManager.getImage("/data/ventana_centro.png");
                }
                if (ventanaBase == null) {
                    ventanaBase = ResourceManager.getImage("/data/ventana_base.png");
                }
                if (ventanaSKok == null) {
                    ventanaSKok = ResourceManager.getImage("/data/subbot_si_activo.png");
                }
                if (ventanaSKcancel == null) {
                    ventanaSKcancel = ResourceManager.getImage("/data/subbot_no_activo.png");
                }
                //Get the number of lines
                String text = ResourceManager.getText(ScreensManager.texts[idx]);
                // The line count is the number of newline characters plus one; a text with one
                // newline gives two centre strips, which sets the window height and its vertical
                // centring.
                int lines = 1;
                int posRet = text.indexOf('\n');
                while (posRet >= 0) {
                    posRet = text.indexOf('\n', posRet + 1);
                    lines++;
                }

                int y = Constants.SCREEN_HALF_H;
                // Centres the window: y starts half the window's total height above the screen
                // centre.
                y -= (ventanaTop.getHeight() + ventanaCentro.getHeight() * lines + ventanaBase.getHeight()) / 2;

                int y_text = y;

                g.drawImage(ventanaTop, 0, y, 0);
                y += ventanaTop.getHeight();
                for (int i = 0; i < lines; i++) {
                    g.drawImage(ventanaCentro, 0, y, 0);
                    y += ventanaCentro.getHeight();
                }
                g.drawImage(ventanaBase, 0, y, 0);

                y_text += ventanaTop.getHeight();
                FontsManager.font.drawString(g, ResourceManager.getText(ScreensManager.titles[idx]), Constants.SCREEN_HALF_W,
                        y_text, Graphics.HCENTER);
                // Body text starts one font line plus 2 pixels below the title.
                y_text += FontsManager.font.charH + 2;
                FontsManager.font.drawString(g, ResourceManager.getText(ScreensManager.texts[idx]), Constants.SCREEN_HALF_W,
                        y_text, Graphics.HCENTER);
                Menus.drawSoftkeys(g, false,
                        ScreensManager.backStates[idx] != 1,
                        ventanaBase.getWidth(), y + ventanaBase.getHeight(), 15, 30, true);
                break;
            }
        }

        return false;
    }

    /**
     * Covers the screen with 20-pixel tiles of alpha-blended black (drawRGB with processAlpha).
     * The +1 adds a partly clipped tile for any remainder, so a 240-wide screen gets 13 columns.
     */
    private static void darkenScreen(Graphics g) {
        if (opaques == null) {
            opaques = new int[20 * 20];
            for (int i = 0; i < opaques.length; i++) {
                opaques[i] = 0xBB000000;
            }
        }
        for (int x = 0; x < Constants.SCREEN_W / 20 + 1; x++) {
            for (int y = 0; y < Constants.SCREEN_H / 20 + 1; y++) {
                g.drawRGB(opaques, 0, 20, x * 20, y * 20, 20, 20, true);
            }
        }
    }

    /**
     * Writes each grid node's combined damage, cost and friction value as red text, placed a third
     * of the way into its cell.
     */
    private static void drawDebugDamageInfo() {
        _g.setColor(0xFF0000);
        for (int i = 0; i < map.damage.length; i++) {
            for (int j = 0; j < map.damage[i].length; j++) {
                _g.drawString("" + new Node(i, j, map.damage[i][j]).getDamageAndCostAndFriction(), (level.layers[0].cellWidth * i) + level.layers[0].cellWidth / 3, (level.layers[0].cellHeight * j) + level.layers[0].cellHeight / 3, 0);
            }
        }
    }

    /**
     * Sizes every per-cell grid from layer 0, centres the cursor, has the level place gates and
     * objects, empties the enemy array, and resets money, score and alert.
     */
    void initGameVars() {
        try {
            spCurTower = ResourceManager.getSprite(Tower.images[curTowerIdx][0], Tower.widths[curTowerIdx][0], Tower.heights[curTowerIdx][0]);
            spCurTower.setFrameSequence(new int[]{0});
        } catch (IOException e) {
            e.printStackTrace();
        }

        int boxW = level.layers[0].cellWidth;
        int boxH = level.layers[0].cellHeight;
        // Actors and the cursor use one square size; with non-square cells the smaller side is
        // used, so 16 by 20 cells give boxSize 16.
        boxSize = Math.min(boxW, boxH);

        Actor.boxW = boxSize;
        Actor.boxH = boxSize;
        Actor.boxHalfW = boxSize >> 1;
        Actor.boxHalfH = boxSize >> 1;
        table = new int[level.layers[0].columns][level.layers[0].rows];
        col = level.layers[0].columns / 2;
        row = level.layers[0].rows / 2;

        towers = new Tower[level.layers[0].columns][level.layers[0].rows];
        mapObjects = new MapObject[level.layers[0].columns][level.layers[0].rows];
        map = new GridMap(level.layers[0].columns + COLS_OUTSIDE_SCR_L + COLS_OUTSIDE_SCR_R, level.layers[0].rows + ROWS_OUTSIDE_SCR_T + ROWS_OUTSIDE_SCR_B);
        mapChanged = false;

        level.initGatesAndObjects();
        initialClosedNodes();
        enemies = new Enemy[MAX_ENEMIES_IN_SCREEN];
        isBuilding = false;
        isUpgrading = false;
        isSelling = false;
        curTowerIdx = 0;
        player.money = level.INITIAL_MONEY;
        player.score = 0;
        alertMsgTimer = 0;
    }

    void initialClosedNodes() {
        for (int i = 0; i < level.startGatesCount; i++) {
        }
        for (int i = 0; i < level.endGatesCount; i++) {
            if (level.endGate[i] == null) {
                continue;
            }
        }
    }

    /**
     * Renders the map into one off-screen image the size of the whole level, so each frame copies
     * a single image instead of drawing tiles.
     */
    static void generateTerrain() {
        imgBg = Image.createImage(level.layers[0].columns * level.layers[0].cellWidth, level.layers[0].rows * level.layers[0].cellHeight);
        gBg = imgBg.getGraphics();
        level.drawMap(gBg);
    }

    /**
     * Removes dead enemies, makes those at the end of their path attack, retargets any whose end
     * gate ran out of energy, and then moves all remaining ones.
     */
    static void updateEnemies() {
        int i;
        for (i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && !enemies[i].isAlive()) {
                enemies[i] = null;
            }
            if (enemies[i] != null) {
                if (enemies[i].pathEnded) {
                    enemies[i].state = Enemy.ATTACKING;
                    enemies[i].attack();
                }

                if (enemies[i].endGate != null && enemies[i].endGate.energy <= 0) {
                    enemies[i].findNewEndGate();
                }
            }
        }
        // On a map change the paths are recomputed on a new thread, so the frame is not held up;
        // while it runs, isCalculatingPath blocks new builds and sales. A placement checks only
        // the affected paths and may revert; a sale recomputes every path.
        if (mapChanged) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isCalculatingPath = true;
                    if (isBuilding) {
                        updateEnemiesPaths();
                    } else {
                        updateAllEnemiesPaths();
                    }
                    isCalculatingPath = false;
                }
            }).start();
        }
        for (i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].move();
            }
        }
    }

    /**
     * Checks a new tower placement. The tower's cell must leave every start gate connected to
     * every living end gate, and every enemy whose path crosses that cell must find a new path; if
     * either fails, the build is reverted.
     */
    static void updateEnemiesPaths() {
        Node wtNodeInMap = new Node(workingTower.col + COLS_OUTSIDE_SCR_L, workingTower.row + ROWS_OUTSIDE_SCR_T);
        boolean stopBuilding = false;

        AStar astar = new AStar(map);
        for (int i = 0; i < level.startGatesCount; i++) {
            for (int j = 0; j < level.endGatesCount; j++) {
                if (level.endGate[j] != null) {
                    // findPath giving null means no route remains between this pair of gates.
                    if (astar.findPath(level.startGate[i].node, level.endGate[j].node, false, false) == null) {
                        stopBuilding = true;
                    }
                }
            }
        }

        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                Node currentPath[] = enemies[i].getPath();

                // Only enemies whose stored path crosses the new tower's node need a new path.
                if (wtNodeInMap.isInPath(currentPath)) {
                    enemies[i].updatePath();

                    if (enemies[i].getPath() == null) {
                        if (isBuilding) {
                            // The old path is put back so the enemy keeps moving while the build
                            // is undone.
                            enemies[i].setPath(currentPath);
                            stopBuilding = true;
                            break;
                        }
                    }
                    // Yields between path searches so the game thread gets time.
                    Thread.yield();
                }
            }
        }

        // Revert: refunds the tower, takes its damage off the grid, frees the cell, reopens its
        // node and shows alert 127 for 10 frames. It holds the lock of updateTowers and drawTowers,
        // which the game thread runs meanwhile.
        if (stopBuilding) {
            synchronized (Screen.class) {
                player.getMoneyFrom(workingTower);
                removeDamageInNeighbors(workingTower, workingTower.col, workingTower.row);
                table[workingTower.col][workingTower.row] = STATE_NOTHING;
                towers[workingTower.col][workingTower.row] = null;
                workingTower = null;
                isBuilding = false;
                map.openNode(wtNodeInMap);
                alertMsgTimer = GAME.ALERT_TIME;
                alertMsg = 127;
            }
        }
    }

    /**
     * Used after a sale opened a cell; every enemy recomputes, since any of them may now have a
     * shorter route.
     */
    static void updateAllEnemiesPaths() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].updatePath();
            }
        }
    }

    static void drawEnemies() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].draw(_g);
            }
        }
    }

    /**
     * Each build, upgrade or sale ends when workingTower.framesToFinishBuild reaches 0; only then
     * does a building cell become STATE_TOWER.
     */
    static synchronized void updateTowers() {
        // While building, the cell stays STATE_BUILDING, so drawBullets skips it.
        if (isBuilding) {
            if (workingTower.framesToFinishBuild == 0) {
                table[workingTower.col][workingTower.row] = STATE_TOWER;
                workingTower = null;
                isBuilding = false;
            }
        } else if (isUpgrading) {
            if (workingTower.framesToFinishBuild == 0) {
                workingTower = null;
                isUpgrading = false;
            }
        } else if (isSelling) {
            if (workingTower.framesToFinishBuild == 0) {
                // Opening the node and setting mapChanged makes the next frame's updateEnemies
                // recompute every path, since isBuilding is false then.
                map.openNode(workingTower.col + COLS_OUTSIDE_SCR_L, workingTower.row + ROWS_OUTSIDE_SCR_T);
                mapChanged = true;

                table[workingTower.col][workingTower.row] = STATE_NOTHING;
                towers[workingTower.col][workingTower.row] = null;
                player.sellTower(workingTower);
                workingTower = null;
                isSelling = false;
            }
        }

        // Every tower in the grid updates each frame, including one still building.
        for (int i = 0; i < towers.length; i++) {
            for (int j = 0; j < towers[i].length; j++) {
                if (towers[i][j] != null) {
                    towers[i][j].update();
                }
            }
        }
    }

    /**
     * Synchronized with updateTowers and with the path thread's revert, which clears table and
     * towers together under the same lock; only cells marked as a tower or as building are drawn.
     */
    static synchronized void drawTowers() {
        for (int i = 0; i < table.length; i++) {
            for (int j = 0; j < table[i].length; j++) {
                if (table[i][j] == STATE_TOWER || table[i][j] == STATE_BUILDING) {
                    towers[i][j].draw(_g);
                }
            }
        }
    }

    /**
     * Draws an orange frame and fills it by charge: length times current over objective, computed
     * through a percentage, minus 1 for the border. Example: charge 30 of 120 in a 40-pixel bar
     * gives 30*100/120 = 25, then 25*40/100 = 10, so 9 pixels. Vertical bars fill from the bottom
     * up.
     */
    public static void drawElementBar(int x, int y, int len, int towerIdx, boolean horizontal) {
        int h = 1;
        _g.setColor(0xFF9900);

        if (horizontal) {
            _g.drawRect(x, y, len, h + 1);
        } else {
            _g.drawRect(x, y, h + 1, len);
        }
        _g.setColor(0x000000);

        if (horizontal) {
            _g.fillRect(x + 1, y + 1, len - 1, h);
        } else {
            _g.fillRect(x + 1, y + 1, h, len - 1);
        }
        _g.setColor(0xFF6600);

        if (horizontal) {
            _g.fillRect(x + 1,
                    y + 1,
                    ((Tower.elementCurrentValue[towerIdx] * 100 / level.elementValueObjective[towerIdx]) * len / 100) - 1,
                    h);
        } else {
            int curLen = ((Tower.elementCurrentValue[towerIdx] * 100 / level.elementValueObjective[towerIdx]) * len / 100) - 1;

            _g.fillRect(x + 1,
                    y + len - curLen,
                    h,
                    curLen);
        }
    }

    /**
     * Objects are found through table, so any cell marked STATE_OBJECT needs its mapObjects entry,
     * as constructObjectIn sets it.
     */
    static void drawMapObjects() {
        for (int i = 0; i < table.length; i++) {
            for (int j = 0; j < table[i].length; j++) {
                if (table[i][j] == STATE_OBJECT) {
                    mapObjects[i][j].draw(_g);
                }
            }
        }
    }

    /**
     * Shots are drawn only for finished towers; a tower still building is drawn by drawTowers but
     * its shots are not.
     */
    static void drawBullets() {
        for (int i = 0; i < table.length; i++) {
            for (int j = 0; j < table[i].length; j++) {
                if (table[i][j] == STATE_TOWER) {
                    towers[i][j].drawShot(_g);
                }
            }
        }
    }

    /**
     * Draws the cursor as four corner brackets, each a fifth of the box long. When the selected
     * element power is ready, the box grows to the element range, the same square
     * elementAttackEnemies hits; boxSize 16 and range 3 give a 48-pixel box with 9-pixel corners.
     */
    static void drawSelectedZone() {
        int sizeCursor = boxSize;

        if (Tower.elementPowerReady[curTowerIdx]) {
            _g.setColor(GAME.COLOR_CURSOR_ELEMENT_POWER);

            sizeCursor *= level.elementRange[curTowerIdx];
        } else {
            _g.setColor(GAME.COLOR_CURSOR);
        }

        int sizeEsquina = sizeCursor / 5;

        int x1 = col * boxSize + boxSize / 2 - sizeCursor / 2;
        int x1c = x1 + sizeEsquina;
        int x2 = x1 + sizeCursor;
        int x2_c = x2 - sizeEsquina;
        int y1 = row * boxSize + boxSize / 2 - sizeCursor / 2;
        int y1c = y1 + sizeEsquina;
        int y2 = y1 + sizeCursor;
        int y2_c = y2 - sizeEsquina;

        _g.drawLine(x1, y1, x1c, y1);
        _g.drawLine(x1, y1, x1, y1c);
        _g.drawLine(x2, y1, x2_c, y1);
        _g.drawLine(x2, y1, x2, y1c);
        _g.drawLine(x1, y2, x1c, y2);
        _g.drawLine(x1, y2_c, x1, y2);
        _g.drawLine(x2, y2, x2_c, y2);
        _g.drawLine(x2, y2_c, x2, y2);

        // A finished tower shows its own range unless an upgrade is running. An empty cell shows
        // the selected type's first-level range only after the cursor has rested for
        // CURSOR_IDLE_TIMER frames.
        if (table[col][row] == STATE_TOWER && !isUpgrading) {
            drawTowerRange(towers[col][row].range, towers[col][row].minRange, GAME.COLOR_TOWER_MAX_RANGE, GAME.COLOR_TOWER_MIN_RANGE);
        } else if (table[col][row] == STATE_NOTHING && cursorIdleTimer >= CURSOR_IDLE_TIMER) {
            drawTowerRange(Tower.ranges[curTowerIdx][0], Tower.minRanges[curTowerIdx][0], GAME.COLOR_TOWER_MAX_RANGE, GAME.COLOR_TOWER_MIN_RANGE);
        }
    }

    /**
     * Draws the range circle centred on the cursor cell, plus the inner minimum-range circle only
     * when it is positive. Example: range 40 at column 2 with boxSize 16 gives a circle at x 0
     * with diameter 80.
     */
    static void drawTowerRange(int range, int minRange, int color, int color2) {
        int diameter;
        diameter = range << 1;

        _g.setColor(color);
        _g.drawArc(col * boxSize - range + boxSize / 2, row * boxSize - range + boxSize / 2, diameter, diameter, 0, 360);

        if (minRange > 0) {
            diameter = minRange << 1;
            _g.setColor(color2);
            _g.drawArc(col * boxSize - minRange + boxSize / 2, row * boxSize - minRange + boxSize / 2, diameter, diameter, 0, 360);
        }
    }

    static void drawBackground() {
        _g.drawImage(imgBg, 0, 0, 0);
    }

    /**
     * Draws the fixed panel under the field: menu button, money, score, enemies left and killed,
     * then either the selected tower's stats or the shop row, and the alert last so it lies on
     * top.
     */
    static void drawBottomBar() {
        // This clip replaces the play-field clip so the bar area can be drawn.
        _g.setClip(0, 227, 240, 93);
        _g.drawImage(imgBarBottom, 0, 227, 0);

        _g.drawImage(imgMenu, GAME_SOFTKEY_X, getGameSoftkeyY(), 0);

        // The start prompt blinks, showing 600 of every 1000 ms, until the first attack starts,
        // and stays hidden while an alert is showing.
        if (!level.attacksStarted() && System.currentTimeMillis() % 1000 > 400 && alertMsgTimer <= 0) { //Mostrar mensaje para que el usuario inicie el nivel
            drawMessage(198, PALETTE_FONT_WHITE);
        }

        _g.drawImage(imgGold, GAME.MONEY_X, 270, 0);
        FontsManager.font.drawString(_g, "" + player.money, imgGold.getWidth() + GAME.MONEY_X + 1, GAME.MONEY_Y, GAME.MONEY_FLAGS, PALETTE_FONT_YELLOW);

        _g.drawImage(imgPtos, GAME.SCORE_X, 268, 0);
        FontsManager.font.drawString(_g, "" + player.score, imgPtos.getWidth() + GAME.SCORE_X + 1, GAME.SCORE_Y, GAME.SCORE_FLAGS, PALETTE_FONT_WHITE);


        // Render enemies info.
        int totalEnemies = 0;

        // The total is the sum of every wave's enemy list over all start gates; the figure shown
        // is that total minus enemiesKilled.
        for (int i = 0; i < level.startGatesCount; i++) {
            for (int j = 0; j < level.startGate[i].nAttacks; j++) {
                totalEnemies += level.startGate[i].attacksData_EnemyType[j].length;
            }
        }


        int startDisplayingXRight = 175;
        _g.drawImage(imgEnemiesComing, startDisplayingXRight - imgEnemiesComing.getWidth() - 1, 270, 0);
        FontsManager.font.drawString(_g, "" + (totalEnemies - enemiesKilled), startDisplayingXRight, 267, Graphics.LEFT | Graphics.TOP, PALETTE_FONT_GREEN);


        startDisplayingXRight = GAME.ENEMIES_KILLED_X;
        _g.drawImage(imgEnemiesDead, startDisplayingXRight - imgEnemiesDead.getWidth() - 2, 272, 0);
        FontsManager.font.drawString(_g, "" + enemiesKilled, startDisplayingXRight, 267, Graphics.LEFT | Graphics.TOP, PALETTE_FONT_RED);

        final int infoY = 290;
        final int infoY2 = infoY + 18;
        final int infoY3 = infoY + 35;

        // During a build, upgrade or sale the info area is left empty.
        if (!isBuilding && !isUpgrading && !isSelling) {
            if (table[col][row] == STATE_TOWER) {
                Tower curTower = towers[col][row];
                curTower.draw(_g, GAME.SEL_TOWER_IMG_X, infoY + 8);
                curTower.prevFrame();

                String txtDamage = curTower.getDamage() + "";
                String txtRange = curTower.getRange() + "";

                // Upgradable towers also show the upgrade cost, plus the gain an upgrade brings
                // next to damage and range, placed after the wider of the two numbers.
                if (curTower.isUpgradable()) {

                    _g.drawImage(imgGold, GAME.CUR_TOWER_INFO_X, infoY - 3, 0);
                    FontsManager.font.drawString(_g, "$" + curTower.getUpgradeCost(), 196, infoY + 6, Graphics.BOTTOM | Graphics.LEFT, PALETTE_FONT_YELLOW);
                }

                _g.drawImage(imgDamage, GAME.CUR_TOWER_INFO_X, infoY + 8, 0);
                FontsManager.font.drawString(_g, txtDamage, 196, infoY + 17, Graphics.BOTTOM | Graphics.LEFT, PALETTE_FONT_RED);

                _g.drawImage(imgRango, GAME.CUR_TOWER_INFO_X, infoY2, 0);
                FontsManager.font.drawString(_g, txtRange, 196, infoY2 + 9, Graphics.BOTTOM | Graphics.LEFT, PALETTE_FONT_WHITE);

                if (curTower.isUpgradable()) {
                    FontsManager.font.drawString(_g, "+" + (curTower.getUpgradeDamage() - curTower.getDamage()),
                            200 + Math.max(FontsManager.font.getLineW(txtDamage.getBytes(), 0), FontsManager.font.getLineW(txtRange.getBytes(), 0)) + 5, infoY + 17,
                            Graphics.BOTTOM | Graphics.LEFT, PALETTE_FONT_RED);

                    FontsManager.font.drawString(_g, "+" + (curTower.getUpgradeRange() - curTower.getRange()),
                            200 + Math.max(FontsManager.font.getLineW(txtDamage.getBytes(), 0), FontsManager.font.getLineW(txtRange.getBytes(), 0)) + 5, infoY2 + 9,
                            Graphics.BOTTOM | Graphics.LEFT, PALETTE_FONT_WHITE);
                }
            } else { // This shows all towers and the selected one.
                int selTowerIdx = curTowerIdx;
                int x = GAME.BUY_TOWER_IMG_X;

                // The shop loop reuses changeTowerType to load each type's sprite: starting from
                // -1, the first call gives type 0 and each later call moves to the next.
                curTowerIdx = -1;

                for (int i = 0; i < level.countTowerTypes; i++) {
                    changeTowerType();

                    if (curTowerIdx == selTowerIdx) {
                        _g.setColor(0xFFFFFF);
                        _g.drawRect(x - 2, infoY - 9, 35, infoY3 - infoY + 3);
                    }

                    drawElementBar(x, infoY - 7, infoY3 - infoY + 3, curTowerIdx, false);

                    x += 4;

                    spCurTower.setPosition(x, Constants.SCREEN_H - spCurTower.getHeight() - 1);
                    spCurTower.paint(_g);

                    x += spCurTower.getWidth() + GAME.BUY_TOWER_MARGIN_HORIZ;
                }

                // Shows selected tower info.
                curTowerIdx = selTowerIdx - 1; // Because of changeTowerType().
                // Starting from selTowerIdx - 1 makes this call land on the selected type again
                // and reload its sprite; for type 0, (-1 + 1) % count is 0.
                changeTowerType();

                _g.drawImage(imgGold, GAME.CUR_TOWER_INFO_X, infoY - 3, 0);
                FontsManager.font.drawString(_g, "$" + Tower.costs[curTowerIdx][0], 196, infoY + 6, Graphics.BOTTOM | Graphics.LEFT, PALETTE_FONT_YELLOW);

                _g.drawImage(imgDamage, GAME.CUR_TOWER_INFO_X, infoY + 8, 0);
                FontsManager.font.drawString(_g, "" + Tower.damages[curTowerIdx][0], 196, infoY + 17, Graphics.BOTTOM | Graphics.LEFT, PALETTE_FONT_RED);

                _g.drawImage(imgRango, GAME.CUR_TOWER_INFO_X, infoY2, 0);
                FontsManager.font.drawString(_g, "" + Tower.ranges[curTowerIdx][0], 196, infoY2 + 9, Graphics.BOTTOM | Graphics.LEFT, PALETTE_FONT_WHITE);
            }
        }

        // The alert timer counts down here, once per frame in which the bar is drawn.
        if (alertMsgTimer > 0) {
            alertMsgTimer--;
            drawMessage(alertMsg, PALETTE_FONT_RED);
        }
    }

    /**
     * Places the menu button 2 pixels above the screen bottom; pointerReleased tests against the
     * same y.
     */
    private static int getGameSoftkeyY() {
        return Constants.SCREEN_H - imgMenu.getHeight() - 2;
    }

    private static void drawMessage(int msg, int palette) {
        FontsManager.fontMedium.drawString(_g, msg, Constants.SCREEN_HALF_W, 256, Graphics.HCENTER | Graphics.BOTTOM, palette);
    }

    /**
     * Clears the whole screen and shows one of two messages depending on whether the level was
     * won, plus a third line; FIRE or a tap then moves to state 9.
     */
    static void drawGameOver() {
        _g.setClip(0, 0, Constants.SCREEN_W, Constants.SCREEN_H);
        _g.setColor(0);
        _g.fillRect(0, 0, Constants.SCREEN_W, Constants.SCREEN_H);

        if (level.state == Level.STATE_WIN) {
            FontsManager.fontBig.drawString(_g, 902, Constants.SCREEN_HALF_W, 136, Graphics.HCENTER, PALETTE_FONT_RED);
        } else {
            FontsManager.fontBig.drawString(_g, 891, Constants.SCREEN_HALF_W, 136, Graphics.HCENTER, PALETTE_FONT_RED);
        }

        FontsManager.fontBig.drawString(_g, 911, Constants.SCREEN_HALF_W, 160, Graphics.HCENTER, PALETTE_FONT_RED);
    }

    static void drawLevelsMenu() {
        Menus.drawMenu(_g, GAME.MM_W, GAME.MM_H, GAME.MM_BG_COLOR, GAME.MM_BORDER_COLOR);
    }

    static void drawMM() {
        Menus.drawMenu(_g, GAME.MM_W, GAME.MM_H, GAME.MM_BG_COLOR, GAME.MM_BORDER_COLOR);
    }

    /**
     * gameSubState rises on every call, and the screen is darkened only on the call that saw 1, so
     * the overlay is applied once.
     */
    static void drawIGM() {
        if ((StateManager.gameSubState++) == 1) {
            darkenScreen(_g);
        }

        Menus.drawMenu(_g, GAME.IGM_W, GAME.IGM_H, GAME.IGM_BG_COLOR, GAME.IGM_BORDER_COLOR);
    }

    /**
     * Each axis is checked separately, so a move off one edge keeps that coordinate and still
     * applies the other.
     */
    static void setCursorPosition(int x, int y) {
        if (x >= 0 && x < level.layers[0].columns) {
            col = x;
        }

        if (y >= 0 && y < level.layers[0].rows) {
            row = y;
        }
    }

    /**
     * Moves to the next type, wrapping to 0: with 4 types, type 3 becomes 0.
     */
    static void changeTowerType() {
        int idx = (curTowerIdx + 1) % level.countTowerTypes;
        changeTowerType(idx);
    }

    /**
     * Also reloads spCurTower so the cursor preview matches; if the image fails to load, this is
     * only logged and the previous sprite stays.
     */
    private static void changeTowerType(int idx) { // This is called by changeTowerType() and pointerReleased().
        curTowerIdx = idx;

        try {
            spCurTower = ResourceManager.getSprite(Tower.images[curTowerIdx][0], Tower.widths[curTowerIdx][0], Tower.heights[curTowerIdx][0]);
            spCurTower.setFrameSequence(new int[]{0});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts selling the tower under the cursor when nothing else is in progress. With isSelling
     * already set, updateDamageInNeighbors takes the tower's damage off the grid at once; the cell
     * is freed only when updateTowers finishes the sale.
     */
    static void sellBuilding() {
        if (isBuilding || isUpgrading || isSelling || isCalculatingPath || table[col][row] != STATE_TOWER) {
            return;
        }

        isSelling = true;
        workingTower = towers[col][row];
        // A sale takes as many frames as building the tower.
        workingTower.framesToFinishBuild = workingTower.getFramesToBuild();

        updateDamageInNeighbors(workingTower, col, row);
    }

    /**
     * Acts on the cursor cell: an empty cell gets a new tower of the selected type, a finished
     * tower is upgraded, and a cell that is building or holds an object is ignored.
     */
    static void constructOrUpgradeBuilding() {
        if (isBuilding || isUpgrading || isSelling || isCalculatingPath) {
            return;
        }

        switch (table[col][row]) { // Are we trying to upgrade an object that already exists?
            case STATE_NOTHING:
                Tower newTower = new Tower(col, row, curTowerIdx);

                // Each failed check sets an alert for GAME.ALERT_TIME frames and stops: the player
                // cannot pay (108), the terrain forbids building or the cell is a start gate (23),
                // or collide(enemy, 2) holds for some enemy (47).
                if (player.cannotBuyTower(newTower)) {
                    alertMsg = 108;
                    alertMsgTimer = GAME.ALERT_TIME;
                    break;
                }

                int k = 0;
                // The terrain type list ends at the end of the array or at its first null entry;
                // the cell's layer-0 tile id is matched against it.
                while (k < level.layers[0].types.length && level.layers[0].types[k] != null) {
                    if (level.layers[0].map[col][row] == level.layers[0].types[k].id && !level.layers[0].types[k].canBuild) {
                        alertMsg = 23;
                        alertMsgTimer = GAME.ALERT_TIME;
                        return;
                    }

                    for (int i = 0; i < level.startGate.length; i++) { // No constuir sobre portales.
                        if (level.startGate[i] != null && level.startGate[i].node.x == col && level.startGate[i].node.y == row) {
                            alertMsg = 23;
                            alertMsgTimer = GAME.ALERT_TIME;
                            return;
                        }
                    }
                    k++;
                }

                for (int i = 0; i < enemies.length; i++) {
                    if (newTower.collide(enemies[i], 2)) {
                        alertMsg = 47;
                        alertMsgTimer = GAME.ALERT_TIME;
                        return;
                    }
                }

                // A placement that passes clears a still-showing alert 23, so that message does
                // not linger over the new tower.
                if (alertMsg == 23) {
                    alertMsgTimer = 0;
                }

                // isBuilding is set before constructTowerIn and mapChanged, so the path thread
                // started next frame validates this placement instead of recomputing every path.
                isBuilding = true;
                Screen.constructTowerIn(newTower, col, row, STATE_BUILDING);
                mapChanged = true;
                workingTower = towers[col][row];
                // Money is taken now; a reverted placement refunds it through player.getMoneyFrom.
                player.buyTower(newTower);
                break;

            case STATE_TOWER: // Then upgrade it.
                Tower curTower = towers[col][row];
                Screen.upgradeTower(curTower);
                break;

            default:
                break;
        }
    }

    /**
     * Money is checked before upgradability, so a tower that is both unaffordable and not
     * upgradable shows alert 108. On success the player pays, the tower upgrades at once and its
     * new damage is added around the cell; updateTowers ends the upgrade when framesToFinishBuild
     * reaches 0.
     */
    private static void upgradeTower(Tower curTower) {
        if (player.cannotUpgradeTower(curTower)) {
            alertMsg = 108;
            alertMsgTimer = GAME.ALERT_TIME;
        } else if (!curTower.isUpgradable()) {
            alertMsg = 155;
            alertMsgTimer = GAME.ALERT_TIME;
        } else {
            if (alertMsg == 23) {
                alertMsgTimer = 0;
            }

            isUpgrading = true;
            workingTower = curTower;
            player.payTowerUpgrade(curTower);
            curTower.upgrade(false);

            updateDamageInNeighbors(curTower, col, row);
        }
    }

    /**
     * Marks the cell, blocks its node for pathfinding, stores and activates the tower and spreads
     * its damage on the grid. It checks no cost, terrain or path; constructOrUpgradeBuilding does
     * that before calling it.
     */
    public static void constructTowerIn(Tower tower, int col, int row, int state) {
        table[col][row] = state;
        map.closeNode(col + COLS_OUTSIDE_SCR_L, row + ROWS_OUTSIDE_SCR_T);
        towers[col][row] = tower;
        towers[col][row].activate();

        updateDamageInNeighbors(tower, col, row);
    }

    /**
     * Only objects with block set close their node, so enemies can path through a non-blocking
     * object, yet building there is still refused because the cell is not STATE_NOTHING.
     */
    public static void constructObjectIn(MapObject mapobj, int col, int row) {
        table[col][row] = STATE_OBJECT;
        if (mapobj.block) {
            map.closeNode(col + COLS_OUTSIDE_SCR_L, row + ROWS_OUTSIDE_SCR_T);
        }
        mapObjects[col][row] = mapobj;
    }

    /**
     * Adds the tower's damage over time to every grid node in a square of range/boxSize cells
     * around it, clipped to the map; the sign flips while isSelling, so a sale removes it.
     * Example: range 40 with boxSize 16 gives 2, a 5 by 5 square; at column 0 only columns 0..2
     * lie inside.
     */
    static void updateDamageInNeighbors(Tower tower, int col, int row) {
        int boxRange = tower.range / boxSize;

        int x1 = col + COLS_OUTSIDE_SCR_L - boxRange;
        int x2 = col + COLS_OUTSIDE_SCR_L + boxRange;
        int y1 = row + ROWS_OUTSIDE_SCR_T - boxRange;
        int y2 = row + ROWS_OUTSIDE_SCR_T + boxRange;
        int d = tower.getDamageInTime();

        if (isSelling) {
            d = -d;
        }

        for (int i = x1; i <= x2; i++) {
            for (int j = y1; j <= y2; j++) {
                if (i >= 0 && j >= 0 && i < map.width && j < map.height) {
                    map.addDamage(new Node(i, j, d));
                }
            }
        }
    }

    /**
     * Mirror of updateDamageInNeighbors, calling subtractDamage over the same square.
     */
    static void removeDamageInNeighbors(Tower tower, int col, int row) {
        // Called by updateEnemiesPaths to undo a rejected placement. It applies the same isSelling
        // sign rule, and isSelling is false during a build because builds and sales exclude each
        // other.
        int boxRange = tower.range / boxSize;

        int x1 = col + COLS_OUTSIDE_SCR_L - boxRange;
        int x2 = col + COLS_OUTSIDE_SCR_L + boxRange;
        int y1 = row + ROWS_OUTSIDE_SCR_T - boxRange;
        int y2 = row + ROWS_OUTSIDE_SCR_T + boxRange;
        int d = tower.getDamageInTime();

        if (isSelling) {
            d = -d;
        }

        for (int i = x1; i <= x2; i++) {
            for (int j = y1; j <= y2; j++) {
                if (i >= 0 && j >= 0 && i < map.width && j < map.height) {
                    map.subtractDamage(new Node(i, j, d));
                }
            }
        }
    }
}
