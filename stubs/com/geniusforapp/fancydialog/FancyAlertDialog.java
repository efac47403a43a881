/*
 * Stand-in for FancyAlertDialog (com.geniusforapp.fancydialog), which the registry does not serve, called
 * under its shortened member names: a dialog built in code with a coloured header holding an image, a
 * title, a subtitle, a body and one coloured button.
 */
package com.geniusforapp.fancydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class FancyAlertDialog extends Dialog {

    public interface b_2 {
        void a(View view, Dialog dialog);
    }

    public enum d_2 {
        CENTER(Gravity.CENTER);

        final int gravity;

        d_2(int gravity) {
            this.gravity = gravity;
        }
    }

    FancyAlertDialog(Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        ImageView image = new ImageView(context);
        image.setImageResource(builder.image);
        image.setBackgroundColor(ContextCompat.getColor(context, builder.background));
        image.setPadding(0, 32, 0, 32);
        box.addView(image);
        box.addView(text(context, builder.title, builder.titleGravity, 20));
        box.addView(text(context, builder.subtitle, builder.subtitleGravity, 16));
        box.addView(text(context, builder.body, builder.bodyGravity, 14));
        Button button = new Button(context);
        button.setText(builder.buttonText);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(ContextCompat.getColor(context, builder.buttonColour));
        button.setOnClickListener(view -> {
            if (builder.listener != null) {
                builder.listener.a(view, this);
            }
        });
        box.addView(button);
        setCancelable(builder.cancelable);
        setContentView(box);
    }

    private static TextView text(Context context, String text, int gravity, int size) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(gravity);
        view.setTextSize(size);
        view.setTextColor(Color.DKGRAY);
        view.setPadding(32, 16, 32, 16);
        return view;
    }

    public static class Builder {
        private final Context context;
        private int background, image, buttonColour;
        private int titleGravity = Gravity.START, subtitleGravity = Gravity.START, bodyGravity = Gravity.START;
        private String title, subtitle, body, buttonText;
        private b_2 listener;
        private boolean cancelable;
        private FancyAlertDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /** The header's background colour, a colour resource. */
        public Builder b(int colour) {
            background = colour;
            return this;
        }

        /** The header's image, a drawable resource. */
        public Builder c(int drawable) {
            image = drawable;
            return this;
        }

        public Builder b(String title) {
            this.title = title;
            return this;
        }

        public Builder c(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder d(int body) {
            this.body = context.getString(body);
            return this;
        }

        public Builder d(String body) {
            this.body = body;
            return this;
        }

        public Builder a(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        /** The button's colour, a colour resource. */
        public Builder a(int colour) {
            buttonColour = colour;
            return this;
        }

        public Builder a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder b(d_2 gravity) {
            titleGravity = gravity.gravity;
            return this;
        }

        public Builder c(d_2 gravity) {
            subtitleGravity = gravity.gravity;
            return this;
        }

        public Builder a(d_2 gravity) {
            bodyGravity = gravity.gravity;
            return this;
        }

        public Builder a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Builds the dialog. */
        public Builder C() {
            dialog = new FancyAlertDialog(this);
            return this;
        }

        public void D() {
            dialog.show();
        }
    }
}
