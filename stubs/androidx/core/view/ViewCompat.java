/*
 * Stand-in for AndroidX Core's ViewCompat (an AAR the registries here do not serve).
 */
package androidx.core.view;

import android.view.View;

public class ViewCompat {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }
}
