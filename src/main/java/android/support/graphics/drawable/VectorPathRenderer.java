/*
 * Draws a tree of group and path nodes onto a Canvas at a requested pixel size. draw starts
 * drawGroup at rootGroup with the identity matrix. drawGroup composes each group's matrix and
 * recurses through the children in list order. drawPath turns each path node into a Path,
 * optionally trims it, maps it through the group matrix and then the viewport scale, and either
 * clips the canvas with it or fills and strokes it. The paints, PathMeasure, finalMatrix and both
 * scratch paths are shared by every drawPath call, and each call overwrites what the previous one
 * left.
 */
package android.support.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Region;

class VectorPathRenderer {

    /**
     * Group matrix followed by the viewport scale, rebuilt for each path in drawPath.
     */
    private final Matrix finalMatrix;
    float offsetX;
    float offsetY;

    /**
     * Viewport size of the vector; drawPath divides the requested pixel size by these, so a
     * 24-unit viewport drawn at 48 px scales by 2.
     */
    float baseWidth;
    float baseHeight;

    /**
     * Lookup of nodes by name; the copy constructor hands it to the copied root group and
     * registers this renderer under its own name.
     */
    final android.support.v4.util.ArrayMap namedNodes;

    Paint fillPaint;
    Paint strokePaint;
    private int changingConfigurations;
    final GroupNode rootGroup;
    int alpha;
    String name;
    /**
     * Created on the first trimmed path and reused afterward.
     */
    private PathMeasure pathMeasure;
    /**
     * Scratch path reused by every drawPath call: it holds the node's untransformed, possibly
     * trimmed path, while renderPath holds the transformed copy that is drawn or clipped.
     */
    private final Path sourcePath;
    private final Path renderPath;
    /**
     * Only read: drawGroup copies it into the root's currentMatrix and never modifies it.
     */
    private static final Matrix IDENTITY_MATRIX = new Matrix();

    public VectorPathRenderer() {
        this.finalMatrix = new Matrix();
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.baseWidth = 0.0F;
        this.baseHeight = 0.0F;
        this.alpha = 255;
        this.name = null;
        this.namedNodes = new android.support.v4.util.ArrayMap();
        this.rootGroup = new GroupNode();
        this.sourcePath = new Path();
        this.renderPath = new Path();
    }

    /**
     * Copies the scalar settings and the scratch paths, and builds a new node tree from the
     * source's root into this renderer's own namedNodes map instead of the source's.
     */
    public VectorPathRenderer(VectorPathRenderer vectorPathRenderer) {
        this.finalMatrix = new Matrix();
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        this.baseWidth = 0.0F;
        this.baseHeight = 0.0F;
        this.alpha = 255;
        this.name = null;
        this.namedNodes = new android.support.v4.util.ArrayMap();
        this.rootGroup = new GroupNode(vectorPathRenderer.rootGroup, this.namedNodes);
        this.sourcePath = new Path(vectorPathRenderer.sourcePath);
        this.renderPath = new Path(vectorPathRenderer.renderPath);
        this.offsetX = vectorPathRenderer.offsetX;
        this.offsetY = vectorPathRenderer.offsetY;
        this.baseWidth = vectorPathRenderer.baseWidth;
        this.baseHeight = vectorPathRenderer.baseHeight;
        this.changingConfigurations = vectorPathRenderer.changingConfigurations;
        this.alpha = vectorPathRenderer.alpha;
        this.name = vectorPathRenderer.name;
        if (vectorPathRenderer.name != null) {
            this.namedNodes.put(vectorPathRenderer.name, this);
        }
    }

    private static float determinant(final float float1, final float float2, final float float3, final float float4) {
        return float1 * float4 - float2 * float3;
    }

    /**
     * Maps the vectors (0,1) and (1,0) through the matrix, which ignores translation, then divides
     * the absolute determinant of the results by the longer one's length. With x scaled by 2 and y
     * by 3 they become (0,3) and (2,0), so |0*0-3*2|/3 = 2, the smaller axis factor; a matrix that
     * collapses the plane yields 0.
     */
    private float getScale(final Matrix matrix) {
        final float[] array = {
                0.0f, 1.0f, 1.0f, 0.0f
        };
        matrix.mapVectors(array);
        final float hypot = (float)Math.hypot(array[0], array[1]);
        final float hypot2 = (float)Math.hypot(array[2], array[3]);
        final float n = Math.max(hypot, hypot2);
        if (n > 0.0f) {
            return Math.abs(determinant(array[0], array[1], array[2], array[3])) / n;
        }
        return 0.0f;
    }

    /**
     * The save/restore pair confines any clip set by a child clip path to the rest of this group.
     * The local matrix is preconcatenated onto the parent's, so local transforms apply to points
     * first; children that are neither groups nor paths are skipped.
     */
    private void drawGroup(final GroupNode groupNode, final Matrix matrix, final Canvas canvas, final int n, final int n2, final ColorFilter colorFilter) {
        canvas.save();
        groupNode.currentMatrix.set(matrix);
        groupNode.currentMatrix.preConcat(groupNode.localMatrix);
        for (int i = 0; i < groupNode.children.size(); ++i) {
            final Object value = groupNode.children.get(i);
            if (value instanceof GroupNode) {
                this.drawGroup((GroupNode)value, groupNode.currentMatrix, canvas, n, n2, colorFilter);
            }
            else {
                if (value instanceof PathNode) {
                    this.drawPath(groupNode, (PathNode)value, canvas, n, n2, colorFilter);
                }
            }
        }
        canvas.restore();
    }

    private void drawPath(final GroupNode groupNode, final PathNode pathNode, final Canvas canvas, final int n, final int n2, final ColorFilter colorFilter) {
        // Per-axis viewport scale: a 24x24 viewport drawn at 48x96 gives 2 and 4, and min keeps 2
        // for the stroke width.
        final float n3 = n / this.baseWidth;
        final float n4 = n2 / this.baseHeight;
        final float min = Math.min(n3, n4);
        final Matrix currentMatrix = groupNode.currentMatrix;
        this.finalMatrix.set(currentMatrix);
        // postScale applies the viewport scale after all group transforms.
        this.finalMatrix.postScale(n3, n4);
        final float scale = this.getScale(currentMatrix);
        // A group matrix that collapses the plane gives scale 0, and the path is not drawn.
        if (scale == 0.0f) {
            return;
        }
        pathNode.toPath(this.sourcePath);
        final Path sourcePath = this.sourcePath;
        this.renderPath.reset();
        // REPLACE discards the canvas's previous clip, and the new clip affects every path drawn
        // after it in this group.
        if (pathNode.isClipPath()) {
            this.renderPath.addPath(sourcePath, this.finalMatrix);
            canvas.clipPath(this.renderPath, Region.Op.REPLACE);
        }
        else {
            // Any node that is not a clip path is cast to FullPathNode.
            final FullPathNode fullPathNode = (FullPathNode)pathNode;
            if (fullPathNode.trimPathStart != 0.0f || fullPathNode.trimPathEnd != 1.0f) {
                // Start and end wrap into the unit range after adding the offset, so an end of 1.0
                // with offset 0 becomes 0. With start 0.25 and a length of 100 this gives 25 and
                // 0, and the wrap branch keeps 25 to 100 plus 0 to 0.
                final float n5 = (fullPathNode.trimPathStart + fullPathNode.trimPathOffset) % 1.0f;
                final float n6 = (fullPathNode.trimPathEnd + fullPathNode.trimPathOffset) % 1.0f;
                if (this.pathMeasure == null) {
                    this.pathMeasure = new PathMeasure();
                }
                this.pathMeasure.setPath(this.sourcePath, false);
                final float length = this.pathMeasure.getLength();
                final float n7 = n5 * length;
                final float n8 = n6 * length;
                sourcePath.reset();
                // When the wrapped start passes the end, the kept part crosses the path's start
                // point, so it is built from two segments.
                if (n7 > n8) {
                    this.pathMeasure.getSegment(n7, length, sourcePath, true);
                    this.pathMeasure.getSegment(0.0f, n8, sourcePath, true);
                }
                else {
                    this.pathMeasure.getSegment(n7, n8, sourcePath, true);
                }
                // Appends a zero-length line at the current point, leaving the geometry unchanged.
                sourcePath.rLineTo(0.0f, 0.0f);
            }
            this.renderPath.addPath(sourcePath, this.finalMatrix);
            // A fill color of 0 skips filling; the paint is created once and recoloured for each
            // path.
            if (fullPathNode.fillColor != 0) {
                if (this.fillPaint == null) {
                    (this.fillPaint = new Paint()).setStyle(Paint.Style.FILL);
                    this.fillPaint.setAntiAlias(true);
                }
                final Paint fillPaint = this.fillPaint;
                fillPaint.setColor(VectorColors.applyAlpha(fullPathNode.fillColor, fullPathNode.fillAlpha));
                fillPaint.setColorFilter(colorFilter);
                canvas.drawPath(this.renderPath, fillPaint);
            }
            if (fullPathNode.strokeColor != 0) {
                if (this.strokePaint == null) {
                    (this.strokePaint = new Paint()).setStyle(Paint.Style.STROKE);
                    this.strokePaint.setAntiAlias(true);
                }
                final Paint strokePaint = this.strokePaint;
                // A null join or cap leaves whatever the shared stroke paint last held.
                if (fullPathNode.strokeLineJoin != null) {
                    strokePaint.setStrokeJoin(fullPathNode.strokeLineJoin);
                }
                if (fullPathNode.strokeLineCap != null) {
                    strokePaint.setStrokeCap(fullPathNode.strokeLineCap);
                }
                strokePaint.setStrokeMiter(fullPathNode.strokeMiterLimit);
                strokePaint.setColor(VectorColors.applyAlpha(fullPathNode.strokeColor, fullPathNode.strokeAlpha));
                strokePaint.setColorFilter(colorFilter);
                // Width follows both the group scale and the smaller viewport factor: group scale
                // 1, factor 2 and width 1.5 give 3.
                strokePaint.setStrokeWidth(scale * min * fullPathNode.strokeWidth);
                canvas.drawPath(this.renderPath, strokePaint);
            }
        }
    }

    public int getAlpha() {
        return this.alpha;
    }

    public void setAlpha(final float n) {
        // Maps a fraction to 0..255 by truncation, so 0.5 gives 127.
        this.setAlpha((int)(255.0f * n));
    }

    public void setAlpha(final int alpha) {
        this.alpha = alpha;
    }

    /**
     * n and n2 are the target width and height in pixels, passed unchanged to every drawPath.
     */
    public void draw(final Canvas canvas, final int n, final int n2, final ColorFilter colorFilter) {
        this.drawGroup(this.rootGroup, VectorPathRenderer.IDENTITY_MATRIX, canvas, n, n2, colorFilter);
    }

    public float getAlphaFraction() {
        // Divides by 255, so 127 gives about 0.498.
        return this.getAlpha() / 255.0f;
    }
}
