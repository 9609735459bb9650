package app.shape;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import shadow.ShadowRenderer;

/**
 * Records the {@link Path} operations of a shape together with the operations that draw its
 * shadow. {@link #applyToPath(Matrix, Path)} applies the recorded shape to a provided {@link Path}.
 */
public final class ShapePath {

    /**
     * Both lists grow in call order and are cleared only by reset; applyToPath replays
     * pathOperations in that order, so each segment continues from where the previous one ended.
     */
    public final ArrayList<PathOperation> pathOperations = new ArrayList<>();
    public final ArrayList<ShadowOperation> shadowOperations = new ArrayList<>();
    @Deprecated
    public float endAngle;
    @Deprecated
    public float currentAngle;
    @Deprecated
    public float currentX;
    @Deprecated
    public float currentY;
    @Deprecated
    public float startX;
    @Deprecated
    public float startY;

    /**
     * One arc of the oval bounded by left, top, right and bottom, with its angles in degrees as
     * Path.arcTo takes them.
     */
    public static final class ArcPath extends PathOperation {
        @Deprecated
        public float startAngle;
        @Deprecated
        public float sweepAngle;
        /**
         * This single static rectangle is shared by every ArcPath, so applyToPath calls on
         * different arcs must not run at the same time.
         */
        public static final RectF oval = new RectF();

        @Deprecated
        public float left;
        @Deprecated
        public float top;
        @Deprecated
        public float right;
        @Deprecated
        public float bottom;

        public ArcPath(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        @Override
        public void applyToPath(@NonNull Matrix transform, @NonNull Path path) {
            // The path is mapped back by the inverse of transform, the arc is appended in
            // untransformed coordinates, and then the path is mapped forward again. The
            // per-operation matrix only holds the inverse.
            Matrix transformCopy = this.matrix;
            transform.invert(transformCopy);
            path.transform(transformCopy);
            RectF tempRect = oval;
            tempRect.set(this.left, this.top, this.right, this.bottom);
            // With forceMoveTo false, the arc joins the current point with a line instead of
            // starting a new contour.
            path.arcTo(tempRect, this.startAngle, this.sweepAngle, false);
            path.transform(transform);
        }
    }

    public static final class LinePath extends PathOperation {
        public float x;
        public float y;

        @Override
        public void applyToPath(@NonNull Matrix transform, @NonNull Path path) {
            Matrix transformCopy = this.matrix;
            transform.invert(transformCopy);
            path.transform(transformCopy);
            path.lineTo(this.x, this.y);
            path.transform(transform);
        }
    }

    public static final class ArcShadowOp extends ShadowOperation {
        public final ArcPath arc;

        public ArcShadowOp(ArcPath arcPath) {
            this.arc = arcPath;
        }

        @Override
        public void drawShadow(Matrix shadowTransform, @NonNull ShadowRenderer shadowRenderer, int shadowSize, @NonNull Canvas canvas) {
            ArcPath arcPath = this.arc;
            float startAngle = arcPath.startAngle;
            float sweepAngle = arcPath.sweepAngle;
            RectF bounds = new RectF(arcPath.left, arcPath.top, arcPath.right, arcPath.bottom);
            // A negative sweep draws the shadow on the inside of the arc.
            boolean drawInside = sweepAngle < 0.0f;
            Path path = shadowRenderer.scratchPath;
            int[] colors = ShadowRenderer.cornerColors;
            if (drawInside) {
                colors[0] = 0;
                colors[1] = shadowRenderer.shadowEndColor;
                colors[2] = shadowRenderer.shadowMiddleColor;
                colors[3] = shadowRenderer.shadowStartColor;
            } else {
                path.rewind();
                path.moveTo(bounds.centerX(), bounds.centerY());
                path.arcTo(bounds, startAngle, sweepAngle);
                path.close();
                // The negative inset grows the rectangle. For example, 0..100 with shadowSize 10
                // becomes -10..110, which gives a radius of 60.
                float inset = -shadowSize;
                bounds.inset(inset, inset);
                colors[0] = 0;
                colors[1] = shadowRenderer.shadowStartColor;
                colors[2] = shadowRenderer.shadowMiddleColor;
                colors[3] = shadowRenderer.shadowEndColor;
            }
            float width = bounds.width();
            float radius = width / 2.0f;
            // A zero or negative width draws nothing, which also keeps startRatio from dividing by
            // zero.
            if (!(radius <= 0.0f)) {
                // The gradient only varies over the outer shadowSize of the radius. With radius 60
                // and shadowSize 10, startRatio is 1 - 10/60, about 0.833, and positions[2] is
                // about 0.917.
                float startRatio = 1.0f - (shadowSize / radius);
                float[] positions = ShadowRenderer.cornerPositions;
                positions[1] = startRatio;
                float halfRest = (1.0f - startRatio) / 2.0f;
                positions[2] = halfRest + startRatio;
                RadialGradient radialGradient = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, colors, positions, Shader.TileMode.CLAMP);
                Paint paint = shadowRenderer.cornerShadowPaint;
                paint.setShader(radialGradient);
                canvas.save();
                canvas.concat(shadowTransform);
                // The y axis is scaled by height/width so the circular gradient stretches to
                // follow the oval.
                canvas.scale(1.0f, bounds.height() / bounds.width());
                if (!drawInside) {
                    // The arc's own wedge is excluded so the shadow lands only outside the shape.
                    canvas.clipPath(path, Region.Op.DIFFERENCE);
                    canvas.drawPath(path, shadowRenderer.pathPaint);
                }
                canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
                canvas.restore();
            }
        }
    }

    /**
     * This draws the shadow of a straight edge from (startX, startY) to the line's end. The shadow
     * is a rectangle shadowSize thick, filled with a gradient across its thickness.
     */
    public static final class EdgeShadowOp extends ShadowOperation {
        public final LinePath line;
        public final float startX;
        public final float startY;

        public EdgeShadowOp(LinePath linePath, float startX, float startY) {
            this.line = linePath;
            this.startX = startX;
            this.startY = startY;
        }

        @Override
        public void drawShadow(Matrix shadowTransform, @NonNull ShadowRenderer shadowRenderer, int shadowSize, @NonNull Canvas canvas) {
            LinePath linePath = this.line;
            float endY = linePath.y;
            float fromY = this.startY;
            float endX = linePath.x;
            float fromX = this.startX;
            // This is the edge length; for example, (0,0) to (3,4) gives 5.
            float hypotenuse = (float) Math.hypot(endY - fromY, endX - fromX);
            RectF bounds = new RectF(0.0f, 0.0f, hypotenuse, 0.0f);
            Matrix localMatrix = this.matrix;
            localMatrix.set(shadowTransform);
            // The pre-operations apply in reverse, so points are rotated by the edge angle first,
            // then moved to the edge start, then shadowTransform applies.
            localMatrix.preTranslate(fromX, fromY);
            localMatrix.preRotate(getEdgeAngle());
            bounds.bottom += shadowSize;
            // The rectangle spans local y from -shadowSize to 0, on one side of the edge only.
            bounds.offset(0.0f, -shadowSize);
            int[] colors = ShadowRenderer.edgeColors;
            colors[0] = shadowRenderer.shadowEndColor;
            colors[1] = shadowRenderer.shadowMiddleColor;
            colors[2] = shadowRenderer.shadowStartColor;
            Paint paint = shadowRenderer.edgeShadowPaint;
            float left = bounds.left;
            float top = bounds.top;
            paint.setShader(new LinearGradient(left, top, left, bounds.bottom, colors, ShadowRenderer.edgePositions, Shader.TileMode.CLAMP));
            canvas.save();
            canvas.concat(localMatrix);
            canvas.drawRect(bounds, paint);
            canvas.restore();
        }

        public float getEdgeAngle() {
            LinePath linePath = this.line;
            // atan limits the result to -90..90 degrees.
            return (float) Math.toDegrees(Math.atan((linePath.y - this.startY) / (linePath.x - this.startX)));
        }
    }

    public ShapePath() {
        // A new path starts at the origin, facing 270 degrees, with no sweep.
        reset(0.0f, 0.0f, 270.0f, 0.0f);
    }

    /**
     * Any turn from currentAngle is first filled with a corner shadow, then the arc and its shadow
     * are recorded. The current point moves to the arc's end on the oval.
     */
    public void addArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        ArcPath arcPath = new ArcPath(left, top, right, bottom);
        arcPath.startAngle = startAngle;
        arcPath.sweepAngle = sweepAngle;
        this.pathOperations.add(arcPath);
        ArcShadowOp arcShadowOp = new ArcShadowOp(arcPath);
        float arcEndAngle = startAngle + sweepAngle;
        boolean drawInside = sweepAngle < 0.0f;
        // Shadows drawn inside the arc face the opposite direction.
        float shadowEndAngle = drawInside ? (arcEndAngle + 180.0f) % 360.0f : arcEndAngle;
        float shadowStartAngle = drawInside ? (startAngle + 180.0f) % 360.0f : startAngle;
        addAngleShadow(shadowStartAngle);
        this.shadowOperations.add(arcShadowOp);
        this.currentAngle = shadowEndAngle;
        double endDegrees = arcEndAngle;
        // For example, oval 0,0,100,100 with an end angle of 90 gives (50 + 50*cos 90, 50 + 50*sin
        // 90) = (50, 100).
        this.currentX = ((left + right) * 0.5f) + (((right - left) / 2.0f) * ((float) Math.cos(Math.toRadians(endDegrees))));
        this.currentY = ((top + bottom) * 0.5f) + (((bottom - top) / 2.0f) * ((float) Math.sin(Math.toRadians(endDegrees))));
    }

    /**
     * This fills the turn from currentAngle to angle with a corner shadow at the current point. An
     * equal angle adds nothing. A turn measured above 180 degrees is skipped and leaves
     * currentAngle unchanged. For example, going from 270 to 0 gives a sweep of 90 and is drawn,
     * while going from 0 to 270 gives 270 and is skipped.
     */
    public void addAngleShadow(float angle) {
        float previousAngle = this.currentAngle;
        if (previousAngle == angle) {
            return;
        }
        float sweep = ((angle - previousAngle) + 360.0f) % 360.0f;
        if (sweep > 180.0f) {
            return;
        }
        float x = this.currentX;
        float y = this.currentY;
        // Zero-size bounds grow by shadowSize when drawn, so the corner becomes a disc of radius
        // shadowSize, with startRatio 0.
        ArcPath arcPath = new ArcPath(x, y, x, y);
        arcPath.startAngle = this.currentAngle;
        arcPath.sweepAngle = sweep;
        this.shadowOperations.add(new ArcShadowOp(arcPath));
        this.currentAngle = angle;
    }

    public void applyToPath(Matrix transform, Path path) {
        ArrayList<PathOperation> arrayList = this.pathOperations;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            arrayList.get(i).applyToPath(transform, path);
        }
    }

    /**
     * The edge shadow starts at the current point, which reset, addArc or the previous addLineTo
     * leaves behind.
     */
    public void addLineTo(float x, float y) {
        LinePath linePath = new LinePath();
        linePath.x = x;
        linePath.y = y;
        this.pathOperations.add(linePath);
        EdgeShadowOp edgeShadowOp = new EdgeShadowOp(linePath, this.currentX, this.currentY);
        // The shadow faces the edge angle plus 270 degrees; an edge along +x (angle 0) faces 270,
        // like reset's default.
        float edgeAngle = edgeShadowOp.getEdgeAngle() + 270.0f;
        float edgeAngle2 = edgeShadowOp.getEdgeAngle() + 270.0f;
        addAngleShadow(edgeAngle);
        this.shadowOperations.add(edgeShadowOp);
        this.currentAngle = edgeAngle2;
        this.currentX = x;
        this.currentY = y;
    }

    /**
     * endAngle wraps at 360; for example, angle 270 with sweep 180 gives 90.
     */
    public void reset(float x, float y, float angle, float sweep) {
        this.startX = x;
        this.startY = y;
        this.currentX = x;
        this.currentY = y;
        this.currentAngle = angle;
        this.endAngle = (angle + sweep) % 360.0f;
        this.pathOperations.clear();
        this.shadowOperations.clear();
    }

    public abstract static class PathOperation {
        public abstract void applyToPath(Matrix matrix, Path path);

        public final Matrix matrix = new Matrix();
    }

    public abstract static class ShadowOperation {
        public abstract void drawShadow(Matrix matrix, ShadowRenderer shadowRenderer, int shadowSize, Canvas canvas);

        public final Matrix matrix = new Matrix();
        public static final Matrix identityMatrix = new Matrix();
    }
}
