// Small working replacement for the SmileRating view, which no registry here serves: five
// smileys in a row; a tap picks one and tells the listener.
package com.hsalf.smilerating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds five equal-width text faces in a row; a tap highlights the tapped one, stores its index
 * in selectedSmiley (-1 until the first tap) and tells the listener, flagging a repeat tap as
 * reselected.
 */
public class SmileRating extends LinearLayout {
    public static final int TERRIBLE = 0, BAD = 1, OKAY = 2, GOOD = 3, GREAT = 4;
    private static final String[] FACES = {"\u2639", "\uD83D\uDE41", "\uD83D\uDE10", "\uD83D\uDE42", "\uD83D\uDE00"};

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public OnSmileySelectionListener listener;
    public int selectedSmiley = -1;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < FACES.length; i++) {
            final int smiley = i;
            TextView face = new TextView(context);
            face.setText(FACES[i]);
            face.setTextSize(28);
            face.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselected = smiley == selectedSmiley;
                    for (int j = 0; j < getChildCount(); j++) getChildAt(j).setBackgroundColor(j == smiley ? 0xFFFFE082 : 0);
                    selectedSmiley = smiley;
                    if (listener != null) listener.onSmileySelected(smiley, reselected);
                }
            });
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }
}
