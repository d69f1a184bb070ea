/*
 * Tests path search on grids built by hand, calling AStar.findPath with its damage and friction
 * flags and checking the path's ends, steps and cells. It also tests PriorityQueue's order and
 * GridMap's damage counts. Screen.mapObjects is static and shared, so it is set only in the
 * friction test and cleared after every test.
 */
package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import ar.norvavia.td.WrapperTestRunner;

/** Path search on plain grids: no level is loaded, so Screen.level stays null. */
@RunWith(WrapperTestRunner.class)
public class AStarTest {

    /**
     * Runs after each test, so map objects placed by the friction test reach no later test's
     * nodes.
     */
    @After
    public void noMapObjects() {
        Screen.mapObjects = null;
    }

    private static Node[] find(GridMap map, int sx, int sy, int ex, int ey, boolean damage, boolean friction) {
        // Start x, y, then end x, y; damage asks the search to avoid damaged cells, friction to
        // avoid cells with friction.
        return new AStar(map).findPath(new Node(sx, sy), new Node(ex, ey), damage, friction);
    }

    private static boolean passes(Node[] path, int x, int y) {
        return new Node(x, y).isInPath(path);
    }

    @Test
    public void openGridPathIsShortestAndConnected() {
        Node[] path = find(new GridMap(6, 5), 0, 0, 4, 3, false, false);
        // With single-cell steps from (0,0) to (4,3), the shortest path takes 4 + 3 moves, so it
        // holds 8 nodes, counting both ends.
        assertEquals(4 + 3 + 1, path.length);
        assertTrue(path[0].equals(new Node(0, 0)));
        assertTrue(path[path.length - 1].equals(new Node(4, 3)));
        for (int i = 1; i < path.length; i++) {
            // Each step changes x or y by exactly one, so the path has no diagonal moves and no
            // jumps.
            assertEquals(1, Math.abs(path[i].x - path[i - 1].x) + Math.abs(path[i].y - path[i - 1].y));
        }
    }

    @Test
    public void pathGoesThroughTheOnlyGapAndAClosedWallGivesNull() {
        GridMap map = new GridMap(5, 4);
        // Column 2 is closed from top to bottom and (2,3) is reopened as the only gap; closing it
        // again cuts the start off from x 4, so both flag settings give null.
        for (int y = 0; y < 4; y++) {
            map.closeNode(2, y);
        }
        map.openNode(2, 3);
        assertTrue(passes(find(map, 0, 0, 4, 0, false, false), 2, 3));
        map.closeNode(2, 3);
        assertNull(find(map, 0, 0, 4, 0, false, false));
        assertNull(find(map, 0, 0, 4, 0, true, true));
    }

    @Test
    public void damageIsWalkedAroundOnlyWhenAsked() {
        GridMap map = new GridMap(5, 3);
        map.addDamage(new Node(2, 1, 10));
        // With the damage flag the path leaves row 1 to go around (2,1); without it, or with only
        // friction, it walks through the damage.
        Node[] safe = find(map, 0, 1, 4, 1, true, false);
        assertFalse(passes(safe, 2, 1));
        assertTrue(safe[safe.length - 1].equals(new Node(4, 1)));
        assertTrue(passes(find(map, 0, 1, 4, 1, false, false), 2, 1));
        assertTrue(passes(find(map, 0, 1, 4, 1, false, true), 2, 1));
    }

    @Test
    public void damageTakesTheLeastDamagedCellWhenNoneIsFree() {
        GridMap map = new GridMap(5, 3);
        map.addDamage(new Node(2, 0, 5));
        map.addDamage(new Node(2, 1, 1));
        map.addDamage(new Node(2, 2, 5));
        // Every cell of column 2 is damaged, so the path crosses at (2,1), with damage 1, not at
        // (2,0), with damage 5.
        assertTrue(passes(find(map, 0, 0, 4, 0, true, false), 2, 1));
    }

    @Test
    public void frictionOfAMapObjectIsWalkedAroundOnlyWhenAsked() {
        // The tables for map-object type 0 give it friction 5; the object is placed at (2,1),
        // where Node.getFriction reads it.
        MapObject.widths = new int[] {20};
        MapObject.heights = new int[] {20};
        MapObject.images = new int[] {0};
        MapObject.blockEnemies = new int[] {0};
        MapObject.frictions = new int[] {5};
        Screen.mapObjects = new MapObject[5][3];
        Screen.mapObjects[2][1] = new MapObject(2, 1, 0);
        GridMap map = new GridMap(5, 3);
        assertEquals(5, new Node(2, 1).getFriction());
        assertFalse(passes(find(map, 0, 1, 4, 1, false, true), 2, 1));
        assertTrue(passes(find(map, 0, 1, 4, 1, false, false), 2, 1));
        // The damage flag alone does not avoid friction.
        assertTrue(passes(find(map, 0, 1, 4, 1, true, false), 2, 1));
    }

    @Test
    public void queuePopsPathsInOrderOfCost() {
        GridMap map = new GridMap(10, 1);
        AStar star = new AStar(map);
        Node end = new Node(9, 0);
        PriorityQueue q = new PriorityQueue(star);
        // Pushed out of order, the paths pop with the start nearest the end first: 8 is one cell
        // from x 9, and 2 is seven.
        int[] starts = {6, 2, 8, 4, 7};
        for (int x : starts) {
            q.push(new AStarPath(star, map, new Node(x, 0), end, false, false));
        }
        int[] expected = {8, 7, 6, 4, 2};
        for (int x : expected) {
            assertEquals(x, q.pop().getLastNode().x);
        }
        assertTrue(q.isEmpty());
        // Popping an empty queue gives null rather than throwing.
        assertNull(q.pop());
    }

    @Test
    public void damageNeverGoesBelowZero() {
        GridMap map = new GridMap(3, 3);
        // 5 minus 3 leaves 2; adding -8 gives 0, not -6; taking 4 from 0 stays 0; adding 3 then
        // gives exactly 3.
        map.addDamage(new Node(1, 1, 5));
        map.subtractDamage(new Node(1, 1, 3));
        assertEquals(2, map.damage[1][1]);
        map.addDamage(new Node(1, 1, -8));
        assertEquals(0, map.damage[1][1]);
        map.subtractDamage(new Node(1, 1, 4));
        assertEquals(0, map.damage[1][1]);
        map.addDamage(new Node(1, 1, 3));
        assertEquals(3, map.damage[1][1]);
    }
}
