/*
 * Runs a MIDlet-based game inside an Android activity. The constructor creates the
 * MobileTowerDefense midlet and publishes both the activity and the midlet through static fields.
 * The activity forwards its lifecycle, menu, key, trackball, touch and configuration callbacks to
 * that midlet, and where a callback returns a value, the midlet's value is returned. In onCreate,
 * the window is set up first, then the Utils context, and only then does the midlet's own onCreate
 * run.
 */
package ar.norvavia.td;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.wrapper.Utils;

import defense.MobileTowerDefense;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainActivity extends AppCompatActivity {

    public static MIDlet midlet;
    public static Display display;
    public static MainActivity instance;


    /**
     * The static fields are overwritten each time an activity is constructed, so they always refer
     * to the latest instance and its midlet.
     */
    public MainActivity() {
        instance = this;
        midlet = new MobileTowerDefense(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen flags are applied before super.onCreate, while the window is
        // still being set up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Utils reads this context in its resource, trace and toast helpers, so it is set before
        // the midlet's onCreate runs.
        Utils.setContext(this.getApplicationContext());
        midlet.onCreate(savedInstanceState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return midlet.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return midlet.onOptionsItemSelected(item);
    }

    protected void onPause() {
        // In each lifecycle method the framework's handler runs first, then the midlet's.
        super.onPause();
        midlet.onPause();
    }

    protected void onRestart() {
        super.onRestart();
        midlet.onRestart();
    }

    protected void onResume() {
        super.onResume();
        midlet.onResume();
    }

    protected void onStart() {
        super.onStart();
        midlet.onStart();
    }

    protected void onStop() {
        super.onStop();
        midlet.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
        midlet.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return midlet.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return midlet.onKeyUp(keyCode, event);
    }

    public boolean onTrackballEvent(MotionEvent event) {
        return midlet.onTrackballEvent(event);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        midlet.onConfigurationChanged(newConfig);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return midlet.onPrepareOptionsMenu(menu);
    }

    public boolean onTouchEvent(MotionEvent e) {
        return midlet.onTouchEvent(e);
    }

}
