package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the Knob rotary control library (not served by any registry here): states 0..20
 * spread clockwise over a 300 degree sweep, 0 at lower left, 10 at the top, 20 at lower right.
 * A touch or drag turns it to the state nearest the touch angle around the centre and reports a
 * changed state through onState; setState only shows the state. Dimmed and untouchable when
 * disabled.
 */
public class Knob extends View {

    /**
     * The state count is fixed at 20 here and XML attributes go unread; the Knob library takes its
     * count from attributes.
     */
    private static final int STATES = 20;
    private static final float SWEEP = 300f;
    private static final float DIMMED = 0.4f;

    public interface OnStateChanged {
        void onState(int state);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private OnStateChanged onStateChanged;

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAlpha(isEnabled() ? 1f : DIMMED);
    }

    public void setState(int state) {
        this.state = Math.max(0, Math.min(STATES, state));
        invalidate();
    }

    public void setOnStateChanged(OnStateChanged onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : DIMMED);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Angle of the touch clockwise from straight up, -180..180, held within the sweep.
        double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        angle = Math.max(-SWEEP / 2, Math.min(SWEEP / 2, angle));
        int newState = (int) Math.round((angle + SWEEP / 2) / SWEEP * STATES);
        if (newState != state) {
            state = newState;
            invalidate();
            if (onStateChanged != null) {
                onStateChanged.onState(state);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, paint);
        double angle = Math.toRadians(state * SWEEP / STATES - SWEEP / 2);
        float sin = (float) Math.sin(angle), cos = (float) Math.cos(angle);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(r / 8);
        canvas.drawLine(cx + sin * r * 0.4f, cy - cos * r * 0.4f, cx + sin * r, cy - cos * r, paint);
    }
}
