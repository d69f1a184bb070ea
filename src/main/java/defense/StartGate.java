/*
 * Draws a spawn-point arrow on the grid and feeds this gate's share of a level's waves into the
 * shared Screen.enemies array. loadAttacks keeps the wave records whose gate byte equals this
 * gate's id. initAttacks then rewinds the wave and enemy cursors and arms the first countdown, and
 * sendNextAttack lets spawning begin. Each call to updateAttacks counts nextEnemyTime down by one
 * tick, spawns one enemy when it is zero and a slot is free, and sets finished once every wave is
 * sent and the array is empty. initAttacks must follow a successful loadAttacks, since it reads
 * the loaded arrays.
 */
package defense;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mengine.ResourceManager;
import mengine.Util;

/**
 * Class that represents and handles a StartGate in the map.
 *
 */
public class StartGate {
    /**
     * Grid cell of the gate in columns and rows; draw scales it by Screen.boxSize and isPos
     * compares against it.
     */
    protected Node node;
    /**
     * Handed to each spawned enemy only when Screen.USE_GATE_CONNECTIONS is set.
     */
    public EndGate endGate;

    //attacks and events
    static boolean refreshNextAttackIn;
    /**
     * Number of loaded waves, copied from attacksData_EnemyType.length by initAttacks.
     */
    int nAttacks;
    int iCurEnemy;
    /**
     * iCurAttack is the wave being sent and iCurEnemy the next enemy within it.
     */
    int iCurAttack;
    protected int enemyType;
    /**
     * Set by updateAttacks once all waves are spawned and no enemy remains in Screen.enemies.
     */
    boolean finished;
    int nextEnemyTime; //in update ticks
    boolean attacksStarted = false;
    int TIME_BEFORE_FIRST_ATTACK = 1000;//ms

    //enemies to send
    int attacksData_Delays[][];
    /**
     * Parallel tables indexed [wave][enemy] hold each enemy's type, its lives and its delay; the
     * delay at an index is the wait before that enemy spawns.
     */
    byte attacksData_EnemyType[][];
    int attacksData_EnemyLives[][];
    /**
     * Allocated by loadAttacks, and its being non-null is what keeps later calls from reading the
     * resource again.
     */
    byte attacksData_gate[];

    private int id;
    private int type;
    private Image img;

    public StartGate(int x, int y, int id, int type) {
        this.id = id;
        this.type = type;
        node = new Node(x, y);
        if (img == null) {
            // Types 4 and 5 reuse the images of types 1 and 2, so a type-4 gate loads arrow image
            // 1 and draw mirrors it.
            int idx = type;
            if (idx > 3) {
                idx -= 3;
            }
            this.img = ResourceManager.getImage(GAME.ARROW_PNG_FILE + idx + ".png");
        }
    }

    /**
     * Places the arrow against the cell edge matching its type. With boxSize 16, a type-1 gate at
     * cell (2,3) is anchored left and vertically centred at (32, 56). Other types draw at the
     * cell's corner with anchor 0.
     */
    public void draw(Graphics g) {
        int x = node.x * Screen.boxSize;
        int y = node.y * Screen.boxSize;
        int anchor = 0;
        int trans = 0;
        if (type == 1) {
            y += Screen.boxSize / 2;
            anchor = Graphics.LEFT | Graphics.VCENTER;
        }
        if (type == 2) {
            x += Screen.boxSize / 2;
            anchor = Graphics.TOP | Graphics.HCENTER;
        }
        if (type == 4) {
            y += Screen.boxSize / 2;
            x += Screen.boxSize;
            anchor = Graphics.RIGHT | Graphics.VCENTER;
            trans = Sprite.TRANS_MIRROR;
        } else if (type == 5) {
            x += Screen.boxSize / 2;
            y += Screen.boxSize;
            anchor = Graphics.BOTTOM | Graphics.HCENTER;
            trans = Sprite.TRANS_ROT180;
        }
        // The whole image is drawn, with the transform applied before the anchor positions it.
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), trans, x, y, anchor);
    }

    /**
     * Two passes over the resource: the first counts this gate's records so the arrays can be
     * sized exactly, and the second reopens it and keeps them. Each record is a gate byte, an
     * enemy count n, n type bytes, then n little-endian ints of lives and n of delays. Returns
     * false if either pass throws.
     */
    boolean loadAttacks(int resId)  {
        InputStream is = null;
        //attack data is only loaded once
        boolean ok = true;
        if (attacksData_gate == null) {
            int cantAttacks = 0;
            try {
                is = ResourceManager.getResource(resId);
                int totalAttacks = Util.readByte(is);
                for (int i = 0; i < totalAttacks; i++) {
                    if (id == Util.readByte(is)) {
                        cantAttacks++;
                    }
                    // Records for other gates are still read through, because the format has no
                    // length prefix to skip by.
                    int enemiesInCurAttack = Util.readByte(is);
                    Util.readnBytes(is, enemiesInCurAttack);
                    Util.readnIntsLittleEndian(is, enemiesInCurAttack);
                    Util.readnIntsLittleEndian(is, enemiesInCurAttack);
                }
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            System.err.println("cant attacks: " + cantAttacks);
            try {
                is = ResourceManager.getResource(resId);
                int totalAttacks = Util.readByte(is);
                System.err.println("total attacks: " + totalAttacks);
                // With no matching records these are zero-length, and initAttacks then arms a
                // countdown that does not run out.
                attacksData_EnemyType = new byte[cantAttacks][];
                attacksData_EnemyLives = new int[cantAttacks][];
                attacksData_Delays = new int[cantAttacks][];
                attacksData_gate = new byte[cantAttacks];
                int count = 0;
                for (int i = 0; i < totalAttacks; i++) {
                    if (id == Util.readByte(is)) {
                        int enemiesInCurAttack = Util.readByte(is);
                        System.err.println("enemiesInCurAttack=" + enemiesInCurAttack);
                        attacksData_EnemyType[count] = Util.readnBytes(is, enemiesInCurAttack);
                        attacksData_EnemyLives[count] = Util.readnIntsLittleEndian(is, enemiesInCurAttack);
                        attacksData_Delays[count] = Util.readnIntsLittleEndian(is, enemiesInCurAttack);
                        count++;
                    } else {
                        int enemiesInCurAttack = Util.readByte(is);
                        Util.readnBytes(is, enemiesInCurAttack);
                        Util.readnIntsLittleEndian(is, enemiesInCurAttack);
                        Util.readnIntsLittleEndian(is, enemiesInCurAttack);
                    }
                }
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            }
        }
        return ok;
    }

    /**
     * If the current wave has not yet sent an enemy, the countdown is cleared so its first enemy
     * appears on the next update instead of after its delay.
     */
    void sendNextAttack() {
        attacksStarted = true;
        if (iCurEnemy == 0) {
            nextEnemyTime = 0;
        }
    }

    /**
     * At a zero countdown, one enemy goes into the first null slot of Screen.enemies. If every
     * slot is taken, nothing spawns and the zero countdown retries on the next call.
     */
    void updateAttacks() {
        if (attacksStarted) {
            //create next enemy
            if (nextEnemyTime == 0 && iCurAttack < nAttacks && iCurEnemy < attacksData_EnemyType[iCurAttack].length) {
                for (int i = 0; i < Screen.enemies.length; i++) {
                    if (Screen.enemies[i] == null) {
                        if (Screen.USE_GATE_CONNECTIONS) {
                            Screen.enemies[i] = new Enemy(this, endGate, attacksData_EnemyLives[iCurAttack][iCurEnemy], attacksData_EnemyType[iCurAttack][iCurEnemy]);
                        } else {
                            Screen.enemies[i] = new Enemy(this, attacksData_EnemyLives[iCurAttack][iCurEnemy], attacksData_EnemyType[iCurAttack][iCurEnemy]);
                            Screen.enemies[i].playSoundStart();
                        }
                        Screen.enemies[i].activate();
                        iCurEnemy++;
                        // Finishing a wave moves to the next and flags it; after the last,
                        // iCurAttack equals nAttacks and iCurEnemy stays at the old wave's length.
                        if (iCurEnemy == attacksData_EnemyType[iCurAttack].length) {
                            iCurAttack++;
                            if (iCurAttack < nAttacks) {
                                iCurEnemy = 0;
                                refreshNextAttackIn = true;
                            }
                        }
                        if (iCurAttack < attacksData_Delays.length) {
                            // The delay is divided by the speed of the enemy just placed and by
                            // Screen.FRAME_TIME_COHERENCE; for example 1200 / 2 / 50 gives a
                            // 12-tick countdown.
                            nextEnemyTime = (attacksData_Delays[iCurAttack][iCurEnemy]) / Screen.enemies[i].speed / Screen.FRAME_TIME_COHERENCE;
                        }
                        break;
                    }
                }
            }
            // Finishing needs both every wave spawned and no enemy left in the shared array.
            if (iCurAttack == nAttacks) {
                finished = true;
                for (int i = 0; i < Screen.enemies.length; i++) {
                    if (Screen.enemies[i] != null) {
                        finished = false;
                        break;
                    }
                }
            }
            // The decrement follows the spawn check, so a countdown set in this call already loses
            // one tick before the call returns.
            if (nextEnemyTime > 0) {
                nextEnemyTime--;
            }
        }
    }

    /**
     * Rewinds to the first enemy of the first wave.
     */
    void initAttacks() {
        iCurAttack = 0;
        iCurEnemy = 0;
        nAttacks = attacksData_EnemyType.length;

        //first enemy delay, plus an extra wait before the first attack
        if (attacksData_Delays.length > 0) {
            // The first wait adds the 1000 ms lead-in and, unlike updateAttacks, ignores enemy
            // speed: a 500 ms delay with a coherence of 50 gives (500 + 1000) / 50 = 30 ticks.
            nextEnemyTime = (attacksData_Delays[iCurAttack][iCurEnemy] + TIME_BEFORE_FIRST_ATTACK) / Screen.FRAME_TIME_COHERENCE;
        } else {
            nextEnemyTime = Integer.MAX_VALUE;
        }
        refreshNextAttackIn = true;
    }

    /**
     * True only for this gate's own cell.
     */
    public boolean isPos(int col, int row) {
        return (col == node.x && row == node.y);
    }
}
