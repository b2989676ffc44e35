/*
 * Stand-in for the FancyButtons library's FancyButton, which no package registry serves: a plain
 * Button with only the members this app calls. Its background is a rounded shape in the normal
 * colour, or in the focus colour while pressed or focused, edged with the border colour.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {

    private int backgroundColor = Color.GRAY;
    private int focusBackgroundColor = Color.DKGRAY;
    private int borderColor = Color.TRANSPARENT;
    /** The library draws this glyph from its icon font, which is not here; text and colours carry the meaning. */
    private String iconResource;

    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(String icon) {
        this.iconResource = icon;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        updateBackground();
    }

    public void setFocusBackgroundColor(int color) {
        this.focusBackgroundColor = color;
        updateBackground();
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(focusBackgroundColor));
        states.addState(new int[]{android.R.attr.state_focused}, shape(focusBackgroundColor));
        states.addState(new int[]{}, shape(backgroundColor));
        setBackground(states);
        setTextColor(Color.WHITE);
    }

    private GradientDrawable shape(int color) {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(4 * density);
        drawable.setStroke(Math.round(2 * density), borderColor);
        return drawable;
    }
}
