package unnamed;

// Collision and intersection helpers:
// - projection of a point onto a triangle along the Y axis
// - SAT (Separating Axis Theorem) overlap test for oriented boxes
public final class Collision {

    // Intersects the vertical line through start with the plane of the triangle (p0, p1, p2)
    // and writes the intersection point into end. Returns true if that point lies on the inner
    // side of all three edges, false as soon as one edge test fails.
    public static final boolean intersects(Vector3 start, Vector3 p0, Vector3 p1, Vector3 p2, Vector3 out) {
        // Normal is edge1 × edge2, so its direction follows the winding of p0, p1, p2. It is never
        // normalized, because only signs and the ratio dotStart / denom are used below.
        float edge1x = p1.x - p0.x, edge1y = p1.y - p0.y, edge1z = p1.z - p0.z;
        float edge2x = p2.x - p0.x, edge2y = p2.y - p0.y, edge2z = p2.z - p0.z;

        float normalX = edge1y * edge2z - edge1z * edge2y;
        float normalY = edge1z * edge2x - edge1x * edge2z;
        float normalZ = edge1x * edge2y - edge1y * edge2x;

        // These are the signed distances, scaled by the normal length, of the points 1000 above
        // and 1000 below start. Their difference is always 2000 * normalY.
        float dotStart = (start.x - p0.x) * normalX + (start.y - p0.y + 1000.0F) * normalY + (start.z - p0.z) * normalZ;
        float dotEnd = (start.x - p0.x) * normalX + (start.y - p0.y + 1000.0F - 2000.0F) * normalY + (start.z - p0.z) * normalZ;

        // normalY is 0 for a vertical or zero-area triangle. denom is then 0, and the divisions
        // below give NaN or infinity before sanitize is applied.
        float denom = dotStart - dotEnd;

        // This interpolates to the point where the signed distance is zero. x and z always equal
        // start's, and the result is not limited to the 2000-unit span because the formula
        // extrapolates.
        out.x = MathUtil.sanitize((dotStart * start.x - dotEnd * start.x) / denom);
        out.y = MathUtil.sanitize((dotStart * (start.y - 1000.0F) - dotEnd * (start.y + 1000.0F)) / denom);
        out.z = MathUtil.sanitize((dotStart * start.z - dotEnd * start.z) / denom);

        // u = (edge2 × normal) · (out - p0), which is non-negative on p1's side of edge p0-p2. The
        // normal comes from the same vertices, so the test holds for either winding.
        float u = (edge2y * normalZ - edge2z * normalY) * (out.x - p0.x) +
            (edge2z * normalX - edge2x * normalZ) * (out.y - p0.y) +
            (edge2x * normalY - edge2y * normalX) * (out.z - p0.z);

        if (u < 0.0F) {
            return false; // point is outside on the u edge
        }

        // v is non-negative on p0's side of edge p2-p1.
        float edge3x = p1.x - p2.x, edge3y = p1.y - p2.y, edge3z = p1.z - p2.z;
        float v = (edge3y * normalZ - edge3z * normalY) * (out.x - p2.x) +
            (edge3z * normalX - edge3x * normalZ) * (out.y - p2.y) +
            (edge3x * normalY - edge3y * normalX) * (out.z - p2.z);

        if (v < 0.0F) {
            return false; // point is outside on the v edge
        }

        // w is non-negative on p2's side of edge p1-p0. A point exactly on an edge gives 0 and
        // counts as inside.
        float edge4x = p0.x - p1.x, edge4y = p0.y - p1.y, edge4z = p0.z - p1.z;
        float w = (edge4y * normalZ - edge4z * normalY) * (out.x - p1.x) +
            (edge4z * normalX - edge4x * normalZ) * (out.y - p1.y) +
            (edge4x * normalY - edge4y * normalX) * (out.z - p1.z);

        if (w < 0.0F) {
            return false; // point is outside on the w edge
        }

        // point is inside the triangle
        return true;
    }

    // Like intersects (triangle) but ignores all Y coordinates: the triangle is treated as lying
    // in the plane y = 0 and only its XZ footprint is tested. start's Y is not used.
    public static final boolean intersectsXZ(Vector3 start, Vector3 p0, Vector3 p1, Vector3 p2, Vector3 out) {
        float edge1x = p1.x - p0.x;
        float edge1y = 0.0F;
        float edge1z = p1.z - p0.z;
        float edge2x = p2.x - p0.x;
        float edge2z = p2.z - p0.z;

        // Once every Y is zero, only the Y component of edge1 × edge2 is nonzero.
        float normalY = edge1z * edge2x - edge1x * edge2z;

        float lineHalfLength = 1000.0F;
        float dotStart = 1000.0F * normalY;
        float dotEnd = -1000.0F * normalY;

        float denom = dotStart - dotEnd;

        // With dotEnd = -dotStart these reduce to out = (start.x, 0, start.z). A collinear
        // footprint makes normalY 0 and gives 0/0, which stays NaN here because nothing sanitizes
        // it.
        out.x = (dotStart * start.x - dotEnd * start.x) / denom;
        out.y = (dotStart * (-1000.0F) - dotEnd * 1000.0F) / denom;
        out.z = (dotStart * start.z - dotEnd * start.z) / denom;

        // These are the 3D edge tests with normal (0, normalY, 0). Example: p0 (0,0,0), p1
        // (1,0,0), p2 (0,0,1) give normalY -1, u = x, v = 1 - x - z, w = z. Start (0.25, y, 0.25)
        // then yields 0.25, 0.5, 0.25 and returns true.
        float u = -(edge2z * normalY) * (out.x - p0.x) + edge2x * normalY * (out.z - p0.z);
        if (u < 0.0F) {
            return false;
        }

        float edge3x = p1.x - p2.x;
        float edge3z = p1.z - p2.z;
        float v = -(edge3z * normalY) * (out.x - p2.x) + edge3x * normalY * (out.z - p2.z);
        if (v < 0.0F) {
            return false;
        }

        float edge4x = p0.x - p1.x;
        float edge4z = p0.z - p1.z;
        float w = -(edge4z * normalY) * (out.x - p1.x) + edge4x * normalY * (out.z - p1.z);
        if (w < 0.0F) {
            return false;
        }

        return true;
    }

    // SAT test for two oriented bounding boxes (OBB).
    // Each box is represented by an OrientedBox (position, orientation, dimensions).
    // The test projects both boxes onto 15 candidate axes (3 face normals of each box,
    // 9 cross-products of edges). if any axis shows separation, the boxes do not overlap.
    public static boolean intersects(OrientedBox box1, OrientedBox box2) {
        // The SAT formulas below hold only when each box's three axis vectors are unit length and
        // mutually perpendicular.
        float r11 = box1.xAxisX, r12 = box1.xAxisY, r13 = box1.xAxisZ;
        float r21 = box1.yAxisX, r22 = box1.yAxisY, r23 = box1.yAxisZ;
        float r31 = box1.zAxisX, r32 = box1.zAxisY, r33 = box1.zAxisZ;

        float r44 = box2.xAxisX, r45 = box2.xAxisY, r46 = box2.xAxisZ;
        float r54 = box2.yAxisX, r55 = box2.yAxisY, r56 = box2.yAxisZ;
        float r64 = box2.zAxisX, r65 = box2.zAxisY, r66 = box2.zAxisZ;

        // Half extents are compared against projected half-lengths, never full sizes.
        float ex1 = box1.halfX, ey1 = box1.halfY, ez1 = box1.halfZ;
        float ex2 = box2.halfX, ey2 = box2.halfY, ez2 = box2.halfZ;

        // compute rotation of box2 relative to box1
        float l11 = r11 * r44 + r12 * r45 + r13 * r46;
        float l12_ = r11 * r54 + r12 * r55 + r13 * r56;
        float l13 = r11 * r64 + r12 * r65 + r13 * r66;

        float dx = box2.centerX - box1.centerX;
        float dy = box2.centerY - box1.centerY;
        float dz = box2.centerZ - box1.centerZ;

        // rotate translation into box1's frame
        float tx = dx * r11 + dy * r12 + dz * r13;
        float ty = dx * r21 + dy * r22 + dz * r23;
        float tz = dx * r31 + dy * r32 + dz * r33;

        // epsilon for floating-point robustness
        float epsilon = 0.1F;

        // absolute rotation matrix with epsilon so that nearly parallel
        // edges do not produce degenerate cross-product axes
        float absRx = (l11 < 0.0F ? -l11 : l11) + epsilon;
        // Adding 0.1 to every absolute entry widens each projected radius, so boxes separated by a
        // small gap still count as overlapping.
        float absRy = (l12_ < 0.0F ? -l12_ : l12_) + epsilon;
        float absRz = (l13 < 0.0F ? -l13 : l13) + epsilon;

        // axis 1: box1's X-axis
        if ((tx < 0.0F ? -tx : tx) > ex1 + ex2 * absRx + ey2 * absRy + ez2 * absRz) {
            return false;
        }

        // compute rotation for box2 relative to box1
        float l21 = r21 * r44 + r22 * r45 + r23 * r46;
        // Each rotation row is computed only after the previous axis fails to separate, so an
        // early miss skips the rest.
        float l22 = r21 * r54 + r22 * r55 + r23 * r56;
        float l23 = r21 * r64 + r22 * r65 + r23 * r66;

        float absRx2 = (l21 < 0.0F ? -l21 : l21) + epsilon;
        float absRy2 = (l22 < 0.0F ? -l22 : l22) + epsilon;
        float absRz2 = (l23 < 0.0F ? -l23 : l23) + epsilon;

        // axis 2: box1's Y-axis
        if ((ty < 0.0F ? -ty : ty) > ey1 + ex2 * absRx2 + ey2 * absRy2 + ez2 * absRz2) {
            return false;
        }

        float l31 = r31 * r44 + r32 * r45 + r33 * r46;
        float l32 = r31 * r54 + r32 * r55 + r33 * r56;
        float l33 = r31 * r64 + r32 * r65 + r33 * r66;

        float absRx3 = (l31 < 0.0F ? -l31 : l31) + epsilon;
        float absRy3 = (l32 < 0.0F ? -l32 : l32) + epsilon;
        float absRz3 = (l33 < 0.0F ? -l33 : l33) + epsilon;

        // axis 3: box1's Z-axis
        if ((tz < 0.0F ? -tz : tz) > ez1 + ex2 * absRx3 + ey2 * absRy3 + ez2 * absRz3) {
            return false;
        }

        // The translation is projected onto box2's axes by using the rotation rows as columns. The
        // next three tests use box2's face axes.
        float rx = tx * l11 + ty * l21 + tz * l31;
        float ry = tx * l12_ + ty * l22 + tz * l32;
        float rz = tx * l13 + ty * l23 + tz * l33;

        if ((rx < 0.0F ? -rx : rx) > ex1 * absRx + ey1 * absRx2 + ez1 * absRx3 + ex2) {
            return false;
        }

        if ((ry < 0.0F ? -ry : ry) > ex1 * absRy + ey1 * absRy2 + ez1 * absRy3 + ey2) {
            return false;
        }

        if ((rz < 0.0F ? -rz : rz) > ex1 * absRz + ey1 * absRz2 + ez1 * absRz3 + ez2) {
            return false;
        }

        // The last nine axes are box1 axis i × box2 axis j, and they reuse every absR term from
        // above. When edges are parallel the cross product is zero, and the epsilon keeps rounding
        // noise from reporting a separation.
        float rxa = tz * l21 - ty * l31;
        if ((rxa < 0.0F ? -rxa : rxa) > ey1 * absRx3 + ez1 * absRx2 + ey2 * absRz + ez2 * absRy) {
            return false;
        }

        float rxb = tz * l22 - ty * l32;
        if ((rxb < 0.0F ? -rxb : rxb) > ey1 * absRy3 + ez1 * absRy2 + ex2 * absRz + ez2 * absRx) {
            return false;
        }

        float rxc = tz * l23 - ty * l33;
        if ((rxc < 0.0F ? -rxc : rxc) > ey1 * absRz3 + ez1 * absRz2 + ex2 * absRy + ey2 * absRx) {
            return false;
        }

        float rya = tx * l31 - tz * l11;
        if ((rya < 0.0F ? -rya : rya) > ex1 * absRx3 + ez1 * absRx + ey2 * absRz2 + ez2 * absRy2) {
            return false;
        }

        float ryb = tx * l32 - tz * l12_;
        if ((ryb < 0.0F ? -ryb : ryb) > ex1 * absRy3 + ez1 * absRy + ex2 * absRz2 + ez2 * absRx2) {
            return false;
        }

        float ryc = tx * l33 - tz * l13;
        if ((ryc < 0.0F ? -ryc : ryc) > ex1 * absRz3 + ez1 * absRz + ex2 * absRy2 + ey2 * absRx2) {
            return false;
        }

        float rza = ty * l11 - tx * l21;
        if ((rza < 0.0F ? -rza : rza) > ex1 * absRx2 + ey1 * absRx + ey2 * absRz3 + ez2 * absRy3) {
            return false;
        }

        float rzb = ty * l12_ - tx * l22;
        if ((rzb < 0.0F ? -rzb : rzb) > ex1 * absRy2 + ey1 * absRy + ex2 * absRz3 + ez2 * absRx3) {
            return false;
        }

        float rzc = ty * l13 - tx * l23;
        if ((rzc < 0.0F ? -rzc : rzc) > ex1 * absRz2 + ey1 * absRz + ex2 * absRy3 + ey2 * absRx3) {
            return false;
        }

        return true; // no separation found | boxes overlap
    }
}
