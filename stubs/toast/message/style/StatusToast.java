/* Stand-in for the same styled toasts under their other name: it hands on to b.a.a.b_2. */
package toast.message.style;

import android.content.Context;
import android.widget.Toast;

public class StatusToast {
    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return b.a.a.b_2.b(context, message, duration, withIcon);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return b.a.a.b_2.c(context, message, duration, withIcon);
    }
}
