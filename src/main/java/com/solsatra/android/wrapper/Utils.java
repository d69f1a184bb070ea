/*
 * Keeps an Android Context in a static field and uses it to open game resources, start and stop
 * method tracing, and show a single reusable toast. setContext must be called before
 * getResourceAsStream, startTrace or toast, because each of them dereferences the stored context.
 * The debugEnabled flag only switches the log output on or off.
 */
package com.solsatra.android.wrapper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    public static boolean debugEnabled = false;

    private static Context mContext = null;

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context mContext) {
        Utils.mContext = mContext;
    }

    /**
     * Tries a raw resource named after the file first, then falls back to the asset path. For
     * example, "/img/Tower.PNG" becomes "img/Tower.PNG", and its lowercase base name up to the
     * first dot is "tower". It is looked up as "img/res_tower" of type drawable in this package.
     * If the identifier is 0, asset "img/Tower.PNG" is opened instead. Returns null if the asset
     * cannot be read.
     */
    public static final InputStream getResourceAsStream(String resource) {

        if (resource.startsWith("/")) {
            resource = resource.substring(1);
        }

        // Android resource names must be lowercase, so the file name is lowercased; the untouched
        // resource string is still used for the asset lookup.
        String tempResource = resource
                .substring(resource.lastIndexOf('/') + 1).toLowerCase();

        int ext = tempResource.indexOf('.');
        if (ext != -1) {
            tempResource = tempResource.substring(0, ext);

        }

        String location = resource.substring(0, resource.lastIndexOf('/') + 1);
        String protectedResource = location
                + "res_" + tempResource;

        if (debugEnabled) {
            Log.d("getResourceAsStream",
                    "Trying to get protected resource using forward lock. Resource: "
                            + protectedResource);
        }
        InputStream is = null;

        int ID = mContext.getResources().getIdentifier(protectedResource,
                "drawable", mContext.getPackageName());

        if (ID != 0) {
            if (debugEnabled) {
                Log.d("getResourceAsStream",
                        "Forward lock protection ok. Protected resource exists: "
                                + protectedResource + " with ID=" + ID);
            }
            is = mContext.getResources().openRawResource(ID);
            if (is != null) {
                return is;
            }
        }

        if (debugEnabled) {
            Log.w("getResourceAsStream", "Resource: " + resource
                    + " is not protected using forward lock");
        }

        AssetManager am = mContext.getAssets();
        try {
            if (debugEnabled) {
                Log.d("getResourceAsStream", "Reading asset: " + resource);
            }

            is = am.open(resource);
        } catch (IOException e) {
            if (debugEnabled) {
                Log.e("getResourceAsStream", "Error reading asset: "
                        + resource + " :: " + e);

            }
            is = null;
        }
        return is;
    }

    public static final void startTrace() {
        if (debugEnabled) {
            Log.d("TRACE", "Start tracing methods calls.");
        }
        // The trace file is named after the package name.
        Debug.startMethodTracing(mContext.getPackageName());
    }

    public static final void stopTrace() {
        if (debugEnabled) {
            Log.d("TRACE", "Stop tracing methods calls.");
        }
        Debug.stopMethodTracing();
    }

    private static Toast toast;

    /**
     * One Toast instance is reused: a visible message is cancelled, and the same object is shown
     * again with the new text and duration. As a result, consecutive calls replace each other
     * instead of queuing.
     */
    public static void toast(String message, final int duration) {
        if (toast == null) {
            toast = Toast.makeText(getContext(), message, duration);
        } else {
            toast.cancel();
        }
        toast.setDuration(duration);
        toast.setText(message);
        toast.show();
    }

    public static void closeToast() {
        // Does nothing if no toast has been shown yet.
        if (toast != null) {
            toast.cancel();
        }
    }

}
