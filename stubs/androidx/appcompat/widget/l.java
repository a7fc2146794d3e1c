/*
 * Stand-in for the AndroidX AppCompat image view that PressableView extends (stubs/, not the real
 * library, whose class does not go by this name): a plain ImageView.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class l extends ImageView {

    public l(Context context) {
        super(context);
    }
}
