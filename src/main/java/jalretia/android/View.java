/*
 * Thin Android view subclass that only passes the context to its superclass.
 */
package jalretia.android;

import android.content.Context;

public class View extends android.view.View {
  public View(final Context context) {
    super(context);
  }
}
