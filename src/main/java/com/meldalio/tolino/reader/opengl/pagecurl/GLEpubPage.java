/*
 * Builds a 16 by 4 vertex grid for one page and bends it into a curling, turning sheet for an
 * OpenGL page-turn animation. The constructor builds the front and back triangle-strip indices and
 * the flat input mesh once. createTextureArray maps each vertex into a texel rectangle of a left
 * and a right texture. Each frame, incrementTime moves currentTime toward targetTime and calls
 * deformForTime, which derives theta, amplitude and rho from the time. deformMesh then rewrites
 * outputMesh and both normal arrays in place, and the getters return those same arrays.
 */
package com.meldalio.tolino.reader.opengl.pagecurl;

import android.annotation.SuppressLint;
import android.util.FloatMath;

import com.meldalio.tolino.reader.opengl.math.VectorFloat;
import com.meldalio.tolino.reader.opengl.renderer.metrics.ViewConversion;
import com.meldalio.tolino.util.MathUtils;

public class GLEpubPage {
    /**
     * Only stored and returned by this class; the constructor starts every page as SINGLE.
     */
    public enum PageType {
        SINGLE,
        FRONT,
        BACK,
        INTERMEDIATE
    }

    private static final float RAD = 57.295776f;
    // number of columns and rows

    private static final int PAGE_COLUMNS = 15;

    /**
     * 15 columns by 3 rows of quads give 16 by 4 = 64 vertices, which fixes every array size
     * below.
     */
    private static final int PAGE_ROWS = 3;
    private int columns; // number of columns
    private int rows; // number of rows

    /**
     * Index count of each strip, 98 for this grid; see createTriangleStrip.
     */
    private int stripLength;
    private PageType pageType;


    // control parameters
    private float rho; // rotation around y-axis
    /**
     * Used in radians, because deformMesh passes it straight to sin and cos; any valid
     * deformForTime call overwrites the constructor value.
     */
    private float theta; // angle of the cylinder axis
    private float amplitude; // offset of the cylinder apex along y
    private float currentTime; // current curl time
    private float incrementTime; // curl increment
    /**
     * currentTime is stepped toward this value and clamped there, in either direction.
     */
    private float targetTime;
    /**
     * Only stored and read back here; nothing in this class changes the curl because of it.
     */
    private boolean scrollingBackwards;


    // arrays
    private short vCountX;
    private short vCountY;
    /**
     * 16 * 4 = 64, so the xyz arrays hold 192 floats and the uv arrays hold 128.
     */
    private int numVertices;

    // all of these are numVertices*3 long
    private float[] inputMesh; // input vertices
    /**
     * Rewritten on every deformation and handed out by getVertices; inputMesh stays flat and is
     * the only source deformMesh reads positions from.
     */
    private float[] outputMesh; // output vertices
    private float[] normalMesh; // front normals
    private float[] backNormalMesh; // back normals

    // all of these are numVertices*2 long
    private float[] textureArrayLeft; // texture coords for corner of left texture
    private float[] textureArrayRight; // texture coords for corner of right texture
    /**
     * Filled instead of textureArrayLeft when createTextureArray is called with second set to
     * true.
     */
    private float[] textureArray2Left; // texture coords for corner of left texture
    private float[] textureArray2Right; // texture coords for corner of right texture

    /**
     * Indices into the vertex arrays; backStrip lists each row's columns in mirrored order, which
     * reverses the winding of its triangles.
     */
    private short[] frontStrip;
    private short[] backStrip;

    public GLEpubPage() {
        columns = PAGE_COLUMNS;
        rows = PAGE_ROWS;


        rho = 0;
        theta = 90;
        amplitude = 0;

        currentTime = 0;
        incrementTime = 0;
        targetTime = 1;
        scrollingBackwards = false;
        pageType = PageType.SINGLE;


        // One more vertex than cells in each direction, because each cell needs vertices on both
        // of its sides.
        vCountX = (short) (columns + 1);
        vCountY = (short) (rows + 1);

        numVertices = vCountX * vCountY;

        inputMesh = new float[numVertices * 3];
        outputMesh = new float[numVertices * 3];
        normalMesh = new float[numVertices * 3];
        backNormalMesh = new float[numVertices * 3];

        textureArrayLeft = new float[numVertices * 2];
        textureArrayRight = new float[numVertices * 2];

        textureArray2Left = new float[numVertices * 2];
        textureArray2Right = new float[numVertices * 2];

        // Both calls read vCountX, vCountY, columns and rows, so they must run after those are
        // set.
        createTriangleStrip();
        createMesh();
    }

    /**
     * Lays out a flat unit square in the z = 0 plane, row by row with x varying fastest, and sets
     * the starting front normal to +z and back normal to -z.
     */
    private void createMesh() {
        float v[];
        int i, x, y;

        i = 0;
        float[] normal = new float[]{0.0f, 0.0f, 1.0f};
        float[] backnormal = new float[]{0.0f, 0.0f, -1.0f};
        for (y = 0; y < vCountY; ++y) {
            for (x = 0; x < vCountX; ++x) {
                // For example, x = 15 and y = 3 give the corner (1, 1, 0), and x = 0 and y = 0
                // give the origin.
                v = new float[]{(float) x / columns, (float) y / rows, 0.0f};
                System.arraycopy(v, 0, inputMesh, i, 3);
                System.arraycopy(v, 0, outputMesh, i, 3);

                System.arraycopy(normal, 0, normalMesh, i, 3);
                System.arraycopy(backnormal, 0, backNormalMesh, i, 3);

                i += 3;
            }
        }
    }

    /**
     * Each rect is read as x, y, width and height in texels; dividing by the texture size turns
     * each vertex's grid fraction of that rect into a 0..1 texture coordinate. The arrays are
     * written in place in the same vertex order as createMesh.
     */
    public void createTextureArray(boolean second, double[] rectL, double[] rectR, int textureWidthLeft, int textureHeightLeft, int textureWidthRight, int textureHeightRight, ViewConversion viewHelper) {
        double rectLX = rectL[0];
        double rectLY = rectL[1];
        double rectLWidth = rectL[2];
        double rectLHeight = rectL[3];

        double rectRX = rectR[0];
        double rectRY = rectR[1];
        double rectRWidth = rectR[2];
        double rectRHeight = rectR[3];

        int i = 0;
        int x, y, or;
        float[] textureArrayLeftTemp = textureArrayLeft;
        float[] textureArrayRightTemp = textureArrayRight;
        // With second set, the results go into the second pair of arrays, so two texture mappings
        // can be kept side by side.
        if (second) {
            textureArrayLeftTemp = textureArray2Left;
            textureArrayRightTemp = textureArray2Right;
        }

        for (y = 0; y < vCountY; ++y) {
            // Flips rows so that mesh row 0 samples the far edge of the rect: y = 0 gives or = 3
            // and yLeft = (rectLY + rectLHeight) / textureHeightLeft.
            or = vCountY - y - 1;
            for (x = 0; x < vCountX; ++x) {
                double xLeft;
                // Tablet in landscape mirrors the left page: x = 0 gives 15 / 15, so xLeft =
                // (rectLX + rectLWidth) / textureWidthLeft.
                if (viewHelper.isTab() && !viewHelper.isPortrait()) {
                    // In landscape Reverse left page coords
                    xLeft = (rectLX + ((double) (vCountX - x - 1) / (double) columns) * rectLWidth) / textureWidthLeft;
                } else {
                    xLeft = (rectLX + ((double) x / (double) columns) * rectLWidth) / textureWidthLeft;
                }
                double yLeft = (rectLY + ((double) or / (double) rows) * rectLHeight) / textureHeightLeft;
                textureArrayLeftTemp[i] = (float) xLeft;
                textureArrayLeftTemp[i + 1] = (float) yLeft;

                // The right texture is never mirrored, whatever the orientation.
                double xRight = (rectRX + ((double) x / (double) columns) * rectRWidth) / textureWidthRight;
                double yRight = (rectRY + ((double) or / (double) rows) * rectRHeight) / textureHeightRight;
                textureArrayRightTemp[i] = (float) xRight;
                textureArrayRightTemp[i + 1] = (float) yRight;


                i += 2;

            }
        }
    }

    /**
     * Joins the rows into a single strip that runs like a snake, left to right on even rows and
     * right to left on odd rows. Each row pairs an upper and a lower vertex per column, and b is
     * the index of the row's first vertex.
     */
    private void createTriangleStrip() {
        int b, x, y, i, j;

        // Each of the 3 rows adds 16 * 2 = 32 indices, and each row except the last adds one extra
        // linking index: 96 + 2 = 98.
        stripLength = vCountX * 2 * (vCountY - 1) + (vCountY - 2);

        frontStrip = new short[stripLength];
        backStrip = new short[stripLength];
        i = b = 0;
        boolean atEdgeY;
        boolean oddRow;
        for (y = 0; y < rows; ++y) {
            atEdgeY = (y == rows - 1);
            oddRow = ((y & 1) == 1);
            // On odd rows the front strip walks columns from right to left, while the back strip
            // walks them from left to right.
            if (oddRow) {
                // reading from right to left
                for (x = 0; x <= columns; ++x) {
                    frontStrip[i] = (short) (b + columns - x + vCountX);
                    backStrip[i++] = (short) (b + x + vCountX);
                    frontStrip[i] = (short) (b + columns - x);
                    backStrip[i++] = (short) (b + x);
                }
            } else {
                // j walks columns backwards for the back strip, the mirror of the front order on
                // the same row.
                for (x = 0; x <= columns; ++x) {
                    j = columns - x + b;
                    j += vCountX;
                    frontStrip[i] = (short) (b + x + vCountX);
                    backStrip[i++] = (short) (j);

                    j -= vCountX;
                    frontStrip[i] = (short) (b + x);
                    backStrip[i++] = (short) (j);
                }
            }
            // Repeats the vertex where the next row's pass begins, so the strip can turn at the
            // row end. Row 0 ends with 31, 15 and adds 31, and row 1 then starts 47, 31.
            if (!atEdgeY) {
                if (oddRow) {
                    j = vCountX + b;
                    frontStrip[i] = (short) j;
                    backStrip[i++] = (short) (j + columns);
                } else {
                    j = vCountX + columns + b;
                    frontStrip[i] = (short) j;
                    backStrip[i++] = (short) (j - columns);
                }
            }
            b += vCountX;
        }
    }

    public void deformForCurrentTime() {
        deformForTime(currentTime);
    }

    /**
     * Splits the time from 0 to 1 into three phases that set theta and amplitude: a quick curl up
     * to 0.15, a linear bulge up to 0.40, then an unbulge up to 1.0. Each phase passes its factor
     * and two bounds to MathUtils.funcLinear, and the result is applied by deformMesh.
     */
    public void deformForTime(float time) {
        if (time < 0 || time > 1)
            throw new IllegalArgumentException("given deformation time is not in the range 0 to 1");

        float pi = 3.1415927f;
        float angleStart = 1.5707964f;
        float angleBulge = 0.13962635f;
        float angleEnd = 0.10471976f;
        float curlTime = 0.15f;
        float bulgeTime = 0.40f;
        float bulgeDuration = 0.25f;
        float unbulgeDuration = 0.6f;
        float unbulgeEndTime = 1.0f;

        float amplitudeMax = -15.0f;
        float amplitudeBulgeStart = -2.5f;
        float amplitudeBulge = -3.5f;
        float amplitudeUnbulgeEnd = amplitudeMax;
        float powerCurl = 0.05f;
        float powerCurlAmplitude = 0.5f;
        float powerBulge = 10.0f;
        float powerUnbulge = 2.0f;
        // Turns the page about the y-axis from 0 at time 0 to pi at time 1.
        rho = pi * time;

        // The exponent 0.05 makes the curl factor rise almost at once: at t = 0.5, 0.5^0.05 ≈
        // 0.966 and sin(0.966 * pi / 2) ≈ 0.999.
        if (time <= curlTime) {
            float t = time / curlTime;
            float factorCurl = (float) Math.sin((Math.PI * Math.pow(t, powerCurl)) / 2);
            float factorAmplitude = (float) Math.sin((Math.PI * Math.pow(t, powerCurlAmplitude)) / 2);

            theta = MathUtils.funcLinear(factorCurl, angleStart, angleBulge);
            amplitude = MathUtils.funcLinear(factorAmplitude, amplitudeMax, amplitudeBulgeStart);
        } else if (time <= bulgeTime) {
            // Reaches 1 exactly at time 0.40, because (0.40 - 0.15) / 0.25 = 1.
            float tTILDE = (time - curlTime) / bulgeDuration;
            theta = MathUtils.funcLinear(tTILDE, angleBulge, angleEnd);
            amplitude = MathUtils.funcLinear(tTILDE, amplitudeBulgeStart, amplitudeBulge);
        } else if (time <= unbulgeEndTime) {
            // The exponent 10 holds theta back until late: at t = 0.5, 0.5^10 ≈ 0.001, so
            // factorBulge ≈ 0.0015, while the exponent 2 gives factorUnbulge ≈ 0.38.
            float t = (time - bulgeTime) / unbulgeDuration;
            float factorBulge = (float) Math.sin((Math.PI * Math.pow(t, powerBulge)) / 2);
            float factorUnbulge = (float) Math.sin((Math.PI * Math.pow(t, powerUnbulge)) / 2);

            theta = MathUtils.funcLinear(factorBulge, angleEnd, angleStart);
            amplitude = MathUtils.funcLinear(factorUnbulge, amplitudeBulge, amplitudeUnbulgeEnd);
        }

        deformMesh();
    }

    /**
     * Wraps each flat vertex around a cone whose apex sits at (0, amplitude), with theta as the
     * cone angle, then turns the result by rho. A second pass rebuilds the normals from the
     * deformed grid.
     */
    @SuppressLint("FloatMath")
    private void deformMesh() {
        int ii, iix, iiy;
        int indexThis;
        int indexTemp, indexTempX, indexTempY;
        float vix, viy, viyA;
        float R, r, beta;
        float v1x, v1y, v1z;
        float x0, y0, z0, x1, y1, z1;


        ii = 0;

        for (iiy = 0; iiy < vCountY; ++iiy) {
            for (iix = 0; iix < vCountX; ++iix) {
                // Each vertex has three floats, so vertex ii starts at ii * 3.
                indexThis = ii * 3;
                // get vertex ii from input mesh
                vix = inputMesh[indexThis];
                viy = inputMesh[indexThis + 1];

                // compute offset
                viyA = viy - amplitude;

                // compute radius of cylinder
                R = FloatMath.sqrt(vix * vix + viyA * viyA);
                // radius of cylinder'S cross-sectional circle
                r = R * FloatMath.sin(theta); // r = sqrt( vix * vix + viyA * viyA ) * sin( theta );

                // beta = arcsin( vix / R ) / sin( theta );
                beta = (float) (Math.asin((vix / R)) / Math.sin(theta));

                // compute new v1 coordinates
                v1x = r * FloatMath.sin(beta); // v1x = r * sin( beta );
                // The y coordinate starts from the apex at amplitude plus the distance R, then
                // moves back as the sheet bends away by beta.
                v1y = amplitude + R - ((1 - FloatMath.cos(beta)) * r * FloatMath.sin(theta)); // v1y = amplitude + R - ( ( 1 - cos( beta ) ) * r * sin( theta ) );
                v1z = (1 - FloatMath.cos(beta)) * r * FloatMath.cos(theta);

                // rotate by rho around the y-axis
                outputMesh[indexThis] = (FloatMath.cos(rho) * v1x) - (FloatMath.sin(rho) * v1z);
                outputMesh[indexThis + 1] = v1y;
                // At rho = pi this gives x' = -x and z' = -z, so at time 1 the page lies mirrored
                // onto the opposite side.
                outputMesh[indexThis + 2] = (FloatMath.sin(rho) * v1x) + (FloatMath.cos(rho) * v1z);
                ++ii;
            }
        }

        // Runs after the position pass is complete, because each normal reads the deformed right
        // and upper neighbours.
        for (iiy = 0, ii = 0; iiy < vCountY; iiy++) {
            for (iix = 0; iix < vCountX; ++iix, ii++) {
                indexThis = ii * 3;
                // The last column and last row have no right or upper neighbour, so they copy one.
                // Because the loop runs row by row, the copied vertex has already been handled in
                // this pass.
                if (iix >= vCountX - 1 || iiy >= vCountY - 1) {
                    // edge vertices take the normals of their neighbour
                    if (iiy == vCountY - 1) {
                        indexTemp = (ii - vCountX) * 3;
                        System.arraycopy(normalMesh, indexTemp, normalMesh, indexThis, 3);
                        System.arraycopy(backNormalMesh, indexTemp, backNormalMesh, indexThis, 3);
                    } else {
                        indexTemp = (ii - 1) * 3;
                        System.arraycopy(normalMesh, indexTemp, normalMesh, indexThis, 3);
                        System.arraycopy(backNormalMesh, indexTemp, backNormalMesh, indexThis, 3);
                    }
                    continue;
                }

                VectorFloat vx0 = new VectorFloat(outputMesh, indexThis, 3);

                indexTempX = (ii + 1) * 3;
                VectorFloat vx1 = new VectorFloat(outputMesh, indexTempX, 3);

                // The vertex one row up is vCountX entries further on.
                indexTempY = (vCountX + ii) * 3;
                VectorFloat vy1 = new VectorFloat(outputMesh, indexTempY, 3);

                x0 = vy1.getVal(0) - vx0.getVal(0);
                y0 = vy1.getVal(1) - vx0.getVal(1);
                z0 = vy1.getVal(2) - vx0.getVal(2);

                x1 = vx1.getVal(0) - vx0.getVal(0);
                y1 = vx1.getVal(1) - vx0.getVal(1);
                z1 = vx1.getVal(2) - vx0.getVal(2);

                VectorFloat a1 = new VectorFloat(new float[]{x0, y0, z0});
                VectorFloat b1 = new VectorFloat(new float[]{x1, y1, z1});
                // Crosses the upward edge with the rightward edge; for a flat page this points
                // along -z.
                VectorFloat crossP = a1.crossProd(b1);
                // If normalize returns false, this vertex keeps whatever normals it held from
                // earlier calls or from createMesh.
                if (crossP.normalize()) {
                    // Front normal
                    crossP.setVal(0, crossP.getVal(0) / 2);
                    crossP.setVal(1, crossP.getVal(1) / 2);
                    // Halving the x and y parts and using (1 - z) / 2 turns a -z cross product
                    // into a +z front normal.
                    VectorFloat frontNormal = new VectorFloat(new float[]{-crossP.getVal(0), -crossP.getVal(1), (1 - crossP.getVal(2)) / 2});
                    frontNormal.normalize();
                    frontNormal.copyTo(normalMesh, indexThis);

                    // Back normal
                    VectorFloat backNormal = new VectorFloat(new float[]{crossP.getVal(0), crossP.getVal(1), (1 + crossP.getVal(2)) / 2});
                    backNormal.normalize();
                    backNormal.copyTo(backNormalMesh, indexThis);
                }
            }
        }
    }

    public final float[] getBackNormalMesh() {
        return backNormalMesh;
    }

    public final short[] getBackStrip() {
        return backStrip;
    }

    public final float getCurrentTime() {
        return currentTime;
    }

    public final short[] getFrontStrip() {
        return frontStrip;
    }

    public final float[] getNormalMesh() {
        return normalMesh;
    }

    public final PageType getPageType() {
        return pageType;
    }

    public final int getStripLength() {
        return stripLength;
    }

    public final float[] getTextureArray2Left() {
        return textureArray2Left;
    }

    public final float[] getTextureArray2Right() {
        return textureArray2Right;
    }

    public final float[] getTextureArrayLeft() {
        return textureArrayLeft;
    }

    public final float[] getTextureArrayRight() {
        return textureArrayRight;
    }

    /**
     * Returns the live outputMesh, so every later deformation shows through the same reference.
     */
    public final float[] getVertices() {
        return outputMesh;
    }

    /**
     * Steps toward targetTime from either side and clamps so it never overshoots: current 0.95,
     * increment 0.1 and target 1 give 1.0, not 1.05. With an increment of 0, only the deformation
     * is recomputed.
     */
    public void incrementTime() {
        if (targetTime < currentTime) {
            currentTime -= incrementTime;
            if (currentTime < targetTime)
                currentTime = targetTime;
        } else {
            currentTime += incrementTime;
            if (currentTime > targetTime)
                currentTime = targetTime;
        }
        deformForCurrentTime();
    }

    /**
     * True when currentTime lies strictly within 0.01 of targetTime, e.g. 0.995 against 1.
     */
    public final boolean isAtEnd() {
        float diff = 0.01f;
        return targetTime - diff < currentTime && targetTime + diff > currentTime;
    }

    public final boolean isScrollingBackwards() {
        return scrollingBackwards;
    }

    /**
     * Not range-checked here; a value outside 0 to 1 makes the next deformForCurrentTime throw.
     */
    public void setCurrentTime(float time) {
        this.currentTime = time;
    }

    public void setIncrementTime(float incrementTime) {
        this.incrementTime = incrementTime;
    }

    public final void setPageType(PageType pageType) {
        this.pageType = pageType;
    }

    public final void setScrollingBackwards(boolean scrollingBackwards) {
        this.scrollingBackwards = scrollingBackwards;
    }

    public void setTargetTime(float targetTime) {
        this.targetTime = targetTime;
    }
}
