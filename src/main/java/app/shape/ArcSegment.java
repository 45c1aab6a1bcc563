/*
 * Builds a corner shape of kind 2. The path starts at (0, width×radiusMultiplier) with the angles
 * 180 and 180 minus rotationAngle, then draws a line to the point at rotationAngle on that radius.
 */
package app.shape;

import app.geometry.CornerShape;

public class ArcSegment extends CornerShape {
    public ArcSegment() {
        super(2);
    }

    @Override
    public void buildCornerPath(PathBuilder pathOutput, float rotationAngle, float radiusMultiplier, float width) {
        pathOutput.start(
                0.0f,
                width * radiusMultiplier,
                180.0f,
                180.0f - rotationAngle);
        // sin(90 − a) equals cos(a), so the end is (r·sin a, r·cos a). For example, a = 90 and r =
        // 10 give (10, 0).
        pathOutput.lineTo(
                (float) (Math.sin(Math.toRadians(rotationAngle)) * width * radiusMultiplier),
                (float) (Math.sin(Math.toRadians(90.0f - rotationAngle)) * width * radiusMultiplier));
    }
}
