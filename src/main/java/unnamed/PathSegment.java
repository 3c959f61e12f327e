/*
 * Holds one path command letter with its numeric parameters. drawArc turns an endpoint-defined
 * elliptical arc, with radii, rotation and two direction flags, into cubic Bézier curves appended
 * to an android.graphics.Path.
 */
package unnamed;

import android.graphics.Path;
import android.util.Log;

import java.util.Arrays;

public final class PathSegment {
    /**
     * Not final, so the command letter can be changed after construction.
     */
    public char command;
    public final float[] params;

    public PathSegment(char command, float[] params) {
        this.command = command;
        this.params = params;
    }

    public PathSegment(PathSegment other) {
        this.command = other.command;
        float[] otherParams = other.params;
        // The copy gets its own params array, so editing one segment leaves the other unchanged.
        this.params = Arrays.copyOf(otherParams, otherParams.length);
    }

    // Appends an elliptical arc from (x0, y0) to (x1, y1) as a series of cubic Bezier segments.
    public static void drawArc(Path path, float x0, float y0, float x1, float y1, float a, float b, float theta, boolean isMoreThanHalf, boolean isPositiveArc) {
        double thetaRad = Math.toRadians(theta);
        double cosTheta = Math.cos(thetaRad);
        double sinTheta = Math.sin(thetaRad);
        double currentX = x0;
        double currentY = y0;
        double radiusX = a;
        // Rotates both endpoints by -theta and divides by the radii, which maps the ellipse onto a
        // unit circle.
        double x0p = (currentY * sinTheta + currentX * cosTheta) / radiusX;
        double radiusY = b;
        double y0p = (currentY * cosTheta + -x0 * sinTheta) / radiusY;
        double endY = y1;
        double x1p = (endY * sinTheta + x1 * cosTheta) / radiusX;
        double y1p = (endY * cosTheta + -x1 * sinTheta) / radiusY;
        double dx = x0p - x1p;
        double dy = y0p - y1p;
        double midX = (x0p + x1p) / 2.0;
        double midY = (y0p + y1p) / 2.0;
        double distSquared = dy * dy + dx * dx;
        // Coincident endpoints leave no arc to draw, so nothing is appended.
        if (distSquared == 0.0) {
            Log.w("PathParser", " Points are coincident");
            return;
        }
        // On the unit circle, the center sits sqrt(1 - d²/4) from the chord midpoint, which equals
        // s·d. The value goes negative when d > 2, meaning the chord is longer than the diameter.
        double discriminant = 1.0 / distSquared - 0.25;
        if (discriminant < 0.0) {
            Log.w("PathParser", "Points are too far apart " + distSquared);
            // Scales both radii so the normalized chord becomes 1.99999, just under the diameter,
            // and retries once. For example, d = 4 multiplies both radii by about 2.00001.
            float adjust = (float) (Math.sqrt(distSquared) / 1.99999);
            drawArc(path, x0, y0, x1, y1, a * adjust, adjust * b, theta, isMoreThanHalf, isPositiveArc);
            return;
        }
        double s = Math.sqrt(discriminant);
        double sdx = s * dx;
        double sdy = s * dy;
        double centerXp;
        double centerYp;
        // Of the two possible centers, equal flags pick one side of the chord and unequal flags
        // pick the other.
        if (isMoreThanHalf == isPositiveArc) {
            centerXp = midX - sdy;
            centerYp = midY + sdx;
        } else {
            centerXp = midX + sdy;
            centerYp = midY - sdx;
        }
        double startAngle = Math.atan2(y0p - centerYp, x0p - centerXp);
        double sweep = Math.atan2(y1p - centerYp, x1p - centerXp) - startAngle;
        // Forces the sweep sign to match isPositiveArc by adding or subtracting 2π. For example,
        // -π/2 with a positive arc becomes 3π/2.
        if (isPositiveArc != sweep >= 0.0) {
            if (sweep > 0.0) {
                sweep -= 6.283185307179586;
            } else {
                sweep += 6.283185307179586;
            }
        }
        // Maps the center back to path space by scaling by the radii, then rotating by theta.
        double scaledCenterX = centerXp * radiusX;
        double scaledCenterY = centerYp * radiusY;
        double centerX = scaledCenterX * cosTheta - scaledCenterY * sinTheta;
        double centerY = scaledCenterY * cosTheta + scaledCenterX * sinTheta;
        // Uses one cubic per 45° or less. For example, a sweep of 3π/2 gives ceil(6) = 6 segments.
        int segments = (int) Math.ceil(Math.abs(sweep * 4.0 / Math.PI));
        double cosRotation = Math.cos(thetaRad);
        double sinRotation = Math.sin(thetaRad);
        double cosStart = Math.cos(startAngle);
        double sinStart = Math.sin(startAngle);
        double negRadiusX = -radiusX;
        double negRxCos = negRadiusX * cosRotation;
        double rySin = radiusY * sinRotation;
        // derivX and derivY are the derivative of the rotated ellipse point with respect to angle,
        // taken at the segment start.
        double derivX = negRxCos * sinStart - rySin * cosStart;
        double negRxSin = negRadiusX * sinRotation;
        double ryCos = radiusY * cosRotation;
        double anglePerSegment = sweep / segments;
        double derivY = cosStart * ryCos + sinStart * negRxSin;
        int i = 0;
        while (i < segments) {
            double endAngle = startAngle + anglePerSegment;
            double sinEnd = Math.sin(endAngle);
            double cosEnd = Math.cos(endAngle);
            double endX = radiusX * cosRotation * cosEnd + centerX - rySin * sinEnd;
            double endPointY = ryCos * sinEnd + (radiusX * sinRotation * cosEnd + centerY);
            double endDerivX = negRxCos * sinEnd - rySin * cosEnd;
            double endDerivY = cosEnd * ryCos + sinEnd * negRxSin;
            double delta = endAngle - startAngle;
            double tanHalf = Math.tan(delta / 2.0);
            double sinDelta = Math.sin(delta);
            // Control-point scale for a cubic spanning angle delta. For delta = π/2: tan = 1,
            // (sqrt(7) - 1) * 1 / 3 ≈ 0.549.
            double alpha = (Math.sqrt(tanHalf * 3.0 * tanHalf + 4.0) - 1.0) * sinDelta / 3.0;
            path.rLineTo(0.0f, 0.0f);
            // Control points lie at start + alpha·start tangent and end − alpha·end tangent.
            path.cubicTo((float) (derivX * alpha + currentX), (float) (derivY * alpha + currentY), (float) (endX - alpha * endDerivX), (float) (endPointY - alpha * endDerivY), (float) endX, (float) endPointY);
            i++;
            // Each segment's end point, angle and tangent become the next segment's start.
            currentY = endPointY;
            startAngle = endAngle;
            derivY = endDerivY;
            currentX = endX;
            derivX = endDerivX;
        }
    }
}
