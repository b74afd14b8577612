/*
 * Static helpers over GLES20 and android.opengl.Matrix: the catalog from a lazy holder, direction
 * vectors from two angles, matrix wrappers at offset 0, and shader program building.
 */
package gfx;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.sky.SkyCatalog;

/**
 * GL and matrix helpers, and the shared sky catalog.
 */
public final class GlHelper {

    public static SkyCatalog catalog() {
        return (SkyCatalog) SkyCatalog.INSTANCE.getValue();
    }

    /** Unit vector (sin a·cos b, cos a·cos b, sin b) for the angles a and b in radians. */
    public static float[] raDecToVector(double a, double b) {
        double cos = Math.cos(b);
        // a = 0, b = 0 gives (0, 1, 0). a = π/2 gives (1, 0, 0). b = π/2 gives (0, 0, 1) whatever
        // a is.
        return new float[]{(float) (Math.sin(a) * cos), (float) (Math.cos(a) * cos), (float) Math.sin(b)};
    }

    /** out = lhs × rhs, column-major 4x4. */
    public static void multiplyMatrices(float[] out, float[] lhs, float[] rhs) {
        // out should not be lhs or rhs, because multiplyMM's result is undefined when the arrays
        // overlap.
        Matrix.multiplyMM(out, 0, lhs, 0, rhs, 0);
    }

    public static void setIdentity(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }

    public static void setPerspective(float[] matrix, float fieldOfView, float aspect, float near, float far) {
        // fieldOfView is the vertical angle, in degrees.
        Matrix.perspectiveM(matrix, 0, fieldOfView, aspect, near, far);
    }

    /** Compiles and links the two shaders; a failure is logged and the program id still returned. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        // compile does not check the compile status, so a shader that fails to compile shows up as
        // the link failure logged below.
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("GlHelper", "Link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
