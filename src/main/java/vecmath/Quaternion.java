package vecmath;

/**
 * A rotation as x, y, z, w in values, laid out as SensorManager's rotation vector.
 */
public final class Quaternion extends Vec4 {
    /** Room for an operand copy while a product is written over it. */
    public final Vec4 scratch = new Vec4();

    public Quaternion() {
        values[3] = 1.0f;
    }

    public final void setIdentity() {
        values[0] = 0.0f;
        values[1] = 0.0f;
        values[2] = 0.0f;
        values[3] = 1.0f;
    }

    public final void copyFrom(Vec4 other) {
        System.arraycopy(other.values, 0, values, 0, 4);
    }

    /**
     * The inverse of SensorManager.getRotationMatrixFromVector for a 4x4 row-major matrix, with w
     * kept at or above 0.
     */
    public final void setFromMatrix(float[] m) {
        float w = (float) Math.sqrt(Math.max(0.0f, 1.0f + m[0] + m[5] + m[10])) / 2.0f;
        float x = (float) Math.sqrt(Math.max(0.0f, 1.0f + m[0] - m[5] - m[10])) / 2.0f;
        float y = (float) Math.sqrt(Math.max(0.0f, 1.0f - m[0] + m[5] - m[10])) / 2.0f;
        float z = (float) Math.sqrt(Math.max(0.0f, 1.0f - m[0] - m[5] + m[10])) / 2.0f;
        values[0] = Math.copySign(x, m[9] - m[6]);
        values[1] = Math.copySign(y, m[2] - m[8]);
        values[2] = Math.copySign(z, m[4] - m[1]);
        values[3] = w;
    }
}
