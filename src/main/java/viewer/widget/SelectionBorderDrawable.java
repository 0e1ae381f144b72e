/*
 * Draws a thin gray rounded border inset within its bounds, plus a red diagonal from the
 * lower-left to the upper-right corner whose ends are pulled in to meet the border's rounded
 * corners. Alpha and color filter go to both paints alike.
 */
package viewer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SelectionBorderDrawable extends Drawable {
    public float cornerRadius = 0;
    public boolean circular;
    public Paint strokePaint, accentPaint;

    public SelectionBorderDrawable(@NonNull Context context) {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Widths scale with density: at density 2 the border is 1 px and the diagonal 2 px.
        strokePaint.setStrokeWidth(0.5f * context.getResources().getDisplayMetrics().density);
        strokePaint.setColor(Color.GRAY);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setStyle(Paint.Style.STROKE);
        accentPaint.setStrokeWidth(1.0f * context.getResources().getDisplayMetrics().density);
        accentPaint.setColor(Color.RED);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int w = getBounds().width();
        int h = getBounds().height();
        // Drawn from the bounds' corner, whatever part of the canvas is redrawn.
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        float halfStroke = strokePaint.getStrokeWidth() / 2;
        if (circular) {
            // Circular mode overwrites the stored radius with half the width using integer
            // division, so a 25 px wide drawable gets radius 12 and keeps it afterwards.
            cornerRadius = w / 2;
        }
        // r2 reaches the outer edge of the border's corner arc, whose centre lies r2 in from both
        // edges; on the 45 degree line that edge sits r2 times sqrt 2 minus r2 from the corner,
        // and accentLen is that distance per axis. Radius 10 with no stroke gives 4.14, so 2.93.
        double r2 = cornerRadius + halfStroke;
        double l3 = Math.sqrt(2 * r2 * r2) - r2;
        float accentLen = (float) Math.sqrt((l3 * l3) / 2);
        canvas.drawLine(accentLen, h - accentLen, w - accentLen, accentLen, accentPaint);
        // Insetting by half the stroke keeps the whole border inside the bounds.
        RectF insetRect = new RectF(
            halfStroke,
            halfStroke,
            w - halfStroke, // right
            h - halfStroke // bottom
        );
        canvas.drawRoundRect(insetRect, cornerRadius, cornerRadius, strokePaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        strokePaint.setAlpha(alpha);
        accentPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        strokePaint.setColorFilter(colorFilter);
        accentPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
