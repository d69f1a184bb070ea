package defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EnemyPathTest extends GameTest {

    @Test
    public void anEnemyOffItsLineRealignsAndOneWithNoRouteLeftStops() throws InterruptedException {
        // level 2: the gate at 6,0 has a straight road down to the village at 6,10
        startLevel(1);
        controller.pause();
        Thread.sleep(200);
        StartGate gate = Screen.level.startGate[1];
        EndGate village = Screen.level.endGate[0];
        assertEquals(6, gate.node.x);
        assertEquals(10, village.node.y);
        Enemy enemy = new Enemy(gate, village, 1, 0);
        enemy.activate();
        enemy.move();
        assertEquals(Enemy.MOVE_DOWN, enemy.direction);
        // two pixels right of the column's centre line, it steps back onto it while going down
        enemy.updatePosX(2);
        enemy.move();
        enemy.move();
        assertEquals(6 * 20 + 10, enemy.middle_x);

        // the village closed off: the search finds nothing, and a later one leaves the enemy be
        Screen.map.closeNode(6, 10);
        enemy.updatePath();
        assertNull(enemy.getPath());
        enemy.updatePath();
        enemy.move();
        assertNull(enemy.getPath());
    }
}
