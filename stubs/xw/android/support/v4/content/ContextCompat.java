// Stand-in for the repackaged support library's ContextCompat (a copy no registry serves): the framework's
// permission check.
package xw.android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
