package defense;

/**
 * AStar resets and reads these counters only while enabled is true.
 */
public class Debug {

	//set to true to activate trace information
	static boolean enabled = false;

	static int cMainLoop = 0;
	static int cPush = 0;
	static int cPop = 0;

	static int maxQueueSize = 0;

	public static void printStackTrace(Throwable s){
		s.printStackTrace();
	}
}
