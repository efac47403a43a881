/*
 * Stand-in for the styled-toast library that the app calls under its shortened names (not served by the
 * registry): a() a plain toast, b() a success toast (green), c() an error toast (red).
 */
package b.a.a;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class b_2 {
    public static Toast a(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast b(Context context, CharSequence message, int duration, boolean withIcon) {
        return styled(context, message, duration, 0xFF2E7D32);
    }

    public static Toast c(Context context, CharSequence message, int duration, boolean withIcon) {
        return styled(context, message, duration, 0xFFC62828);
    }

    private static Toast styled(Context context, CharSequence message, int duration, int colour) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setPadding(32, 16, 32, 16);
        toast.setView(view);
        return toast;
    }
}
