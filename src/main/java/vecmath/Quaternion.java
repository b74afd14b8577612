/*
 * Rotation quaternion kept in the inherited four-float array with w last, the order SensorManager
 * uses for rotation vectors. New instances start at identity (0, 0, 0, 1). setFromMatrix rebuilds
 * a quaternion that SensorManager.getRotationMatrixFromVector turns back into the same matrix,
 * which SkyRulesTest checks for several rotations.
 */
package vecmath;

/**
 * A rotation as x, y, z, w in values, laid out as SensorManager's rotation vector.
 */
public final class Quaternion extends Vec4 {
    /** Room for an operand copy while a product is written over it. */
    public final Vec4 scratch = new Vec4();

    public Quaternion() {
        // The superclass array starts zeroed, so only w needs setting for identity.
        values[3] = 1.0f;
    }

    public final void setIdentity() {
        values[0] = 0.0f;
        values[1] = 0.0f;
        values[2] = 0.0f;
        values[3] = 1.0f;
    }

    /**
     * Copies all four components, including z and w, which the 2-D Vec4 operations leave at zero.
     */
    public final void copyFrom(Vec4 other) {
        System.arraycopy(other.values, 0, values, 0, 4);
    }

    /**
     * The inverse of SensorManager.getRotationMatrixFromVector for a 4x4 row-major matrix, with w
     * kept at or above 0. The largest component is taken from the diagonal, the others from it.
     */
    public final void setFromMatrix(float[] m) {
        float[] q = values;
        // The branch is chosen so that s never comes from a tiny square root. A positive trace
        // uses w, and otherwise the largest diagonal entry picks x, y or z. For the identity
        // matrix the trace is 3, s = sqrt(4) × 2 = 4, w = 1 and the rest are 0.
        float trace = m[0] + m[5] + m[10];
        if (trace > 0.0f) {
            float s = (float) Math.sqrt(trace + 1.0f) * 2.0f;
            set(s / 4.0f, (m[9] - m[6]) / s, (m[2] - m[8]) / s, (m[4] - m[1]) / s);
        } else if (m[0] > m[5] && m[0] > m[10]) {
            float s = (float) Math.sqrt(1.0f + m[0] - m[5] - m[10]) * 2.0f;
            set((m[9] - m[6]) / s, s / 4.0f, (m[1] + m[4]) / s, (m[2] + m[8]) / s);
        } else if (m[5] > m[10]) {
            float s = (float) Math.sqrt(1.0f + m[5] - m[0] - m[10]) * 2.0f;
            set((m[2] - m[8]) / s, (m[1] + m[4]) / s, s / 4.0f, (m[6] + m[9]) / s);
        } else {
            float s = (float) Math.sqrt(1.0f + m[10] - m[0] - m[5]) * 2.0f;
            set((m[4] - m[1]) / s, (m[2] + m[8]) / s, (m[6] + m[9]) / s, s / 4.0f);
        }
        // q and −q give the same rotation matrix, so negating all four keeps the matrix and forces
        // w ≥ 0. For example, (−0.2, 0.4, −0.4, −0.8) comes back as (0.2, −0.4, 0.4, 0.8).
        if (q[3] < 0.0f) {
            for (int i = 0; i < 4; i++) {
                q[i] = -q[i];
            }
        }
    }

    /**
     * Takes w first, to match the formulas above, but stores it in the last slot.
     */
    private void set(float w, float x, float y, float z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
        values[3] = w;
    }
}
