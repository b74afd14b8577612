/*
 * Allocates CPU-side data for drawing constellation lines and art: a shared quad index list, 512
 * segment holder slots, a line vertex array, an art vertex array and art texture id slots. The GL
 * program, location, buffer and count fields start at 0 or null here. putVertex packs the x and y
 * of a Vec4 into a flat float array, two floats at a time, and returns the next free offset so
 * that successive writes chain.
 */
package app.sky;

import android.content.Context;

import holders.SegmentHolder;
import vecmath.Vec4;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Holds GL handles, client-side buffers and a fixed quad index list; the constructor only
 * allocates and fills CPU arrays.
 */
public final class ConstellationRenderer {

    public int segmentCount;
    public int lineFloatCount;
    public int linePositionLocation;
    public int lineColorLocation;
    public int artUvLocation;
    public int artMvpLocation;
    public int artTextureLocation;
    public int artPositionLocation;
    public int artColorLocation;

    public FloatBuffer lineBuffer;

    public ShortBuffer indexBuffer;

    public final int[] artTextureIds;
    public int artFloatCount;
    public int lineProgram;
    public int lineOrthoLocation;
    public int artProgram;
    public final Context context;

    /**
     * Not final, unlike artVertices, so the array itself can be swapped for another.
     */
    public float[] lineVertices;

    public final float[] artVertices;

    public final int[] lineVboIds;

    public final int[] artVboIds;

    public final int[] lineIboIds;

    /**
     * The quad index list every line draw can share; it is fixed after construction.
     */
    public final short[] lineIndices;

    /**
     * All 512 slots are null after construction.
     */
    public final SegmentHolder[] segments;

    public FloatBuffer artBuffer;

    /**
     * Sixteen floats, the 4×4 layout android.opengl.Matrix uses.
     */
    public final float[] orthoMatrix;

    /**
     * Holds x, y, width and height.
     */
    public final int[] viewport;

    public final float[] clippingFrame;

    public final float[] innerFrame;

    public final float[] outerFrame;

    /**
     * Line color as RGBA in 0..1, fully opaque.
     */
    public static final float[] LINE_COLOR;

    /**
     * Static, so every renderer instance shares the same paths, fixed when the class loads.
     */
    public static final String[] TEXTURE_PATHS;

    public ConstellationRenderer(Context context) {
        this.orthoMatrix = new float[16];
        this.viewport = new int[4];
        this.clippingFrame = new float[4];
        this.innerFrame = new float[4];
        this.outerFrame = new float[4];
        this.context = context;
        this.artTextureIds = new int[89];

        this.lineVboIds = new int[1];
        this.artVboIds = new int[1];
        this.lineIboIds = new int[1];

        // 256 quads × 6 indices. Each quad of four vertices becomes triangles (v, v+1, v+3) and
        // (v, v+3, v+2); the second quad gives 4,5,7,4,7,6. The top index, 1023, fits in a short.
        final short[] indices = new short[1536];
        // Each pass writes one quad's six indices: i counts indices and v is that quad's first
        // vertex.
        for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
            indices[i]     = (short) v;
            indices[i + 1] = (short) (v + 1);
            indices[i + 2] = (short) (v + 3);
            indices[i + 3] = (short) v;
            indices[i + 4] = (short) (v + 3);
            indices[i + 5] = (short) (v + 2);
        }
        this.lineIndices = indices;

        this.segments = new SegmentHolder[512];
        // Filled two floats per vertex through putVertex, 2048 floats make 1024 vertices, exactly
        // the 256 quads the index list covers.
        this.lineVertices = new float[2048];
        this.artVertices = new float[2136];
    }

    // -------------------- helpers --------------------

    /** Writes x,y at [offset, offset+1] and returns offset+2. */
    public static int putVertex(Vec4 vec, float[] dst, int offset) {
        // Only the first two of vec's values are read. Chained from 0, off = putVertex(a, dst,
        // off) gives 2 and the next call gives 4; dst needs room at offset + 1.
        final float[] b = vec.values;
        dst[offset    ] = b[0];
        dst[offset + 1] = b[1];
        return offset + 2;
    }

    static {
        LINE_COLOR = new float[] {0.039215f, 0.313725f, 0.588235f, 1.0f};

        // Each path names an ETC1 texture in a .pkm file. A name's position in the array is its
        // index, so inserting one shifts every later one; paths must match the files exactly as
        // spelled.
        TEXTURE_PATHS = new String[] {
                "textures/etc1/aquila.pkm","textures/etc1/andromeda.pkm","textures/etc1/sculptor.pkm",
                "textures/etc1/ara.pkm","textures/etc1/libra.pkm","textures/etc1/cetus.pkm",
                "textures/etc1/aries.pkm","textures/etc1/scutum.pkm","textures/etc1/pyxis.pkm",
                "textures/etc1/bootes.pkm","textures/etc1/caelum.pkm","textures/etc1/chamaeleon.pkm",
                "textures/etc1/cancer.pkm","textures/etc1/capricornus.pkm","textures/etc1/carina.pkm",
                "textures/etc1/cassiopeia.pkm","textures/etc1/centaurus.pkm","textures/etc1/cepheus.pkm",
                "textures/etc1/coma_berenices.pkm","textures/etc1/canes_venatici.pkm","textures/etc1/auriga.pkm",
                "textures/etc1/columba.pkm","textures/etc1/circinus.pkm","textures/etc1/crater.pkm",
                "textures/etc1/corona_australis.pkm","textures/etc1/corona_borealis.pkm","textures/etc1/corvus.pkm",
                "textures/etc1/crux.pkm","textures/etc1/cygnus.pkm","textures/etc1/delphinus.pkm",
                "textures/etc1/dorado.pkm","textures/etc1/draco.pkm","textures/etc1/norma.pkm",
                "textures/etc1/eridanus.pkm","textures/etc1/sagitta.pkm","textures/etc1/fornax.pkm",
                "textures/etc1/gemini.pkm","textures/etc1/camelopardalis.pkm","textures/etc1/canis_major.pkm",
                "textures/etc1/ursa_major.pkm","textures/etc1/grus.pkm","textures/etc1/hercules.pkm",
                "textures/etc1/horlogium.pkm","textures/etc1/hydra.pkm","textures/etc1/hydrus.pkm",
                "textures/etc1/indus.pkm","textures/etc1/lacerta.pkm","textures/etc1/monoceros.pkm",
                "textures/etc1/lepus.pkm","textures/etc1/leo.pkm","textures/etc1/lupus.pkm",
                "textures/etc1/lynx.pkm","textures/etc1/lyra.pkm","textures/etc1/antlia.pkm",
                "textures/etc1/microscopium.pkm","textures/etc1/musca.pkm","textures/etc1/octans.pkm",
                "textures/etc1/apus.pkm","textures/etc1/ophiuchus.pkm","textures/etc1/orion.pkm",
                "textures/etc1/pavo.pkm","textures/etc1/pegasus.pkm","textures/etc1/pictor.pkm",
                "textures/etc1/perseus.pkm","textures/etc1/equuleus.pkm","textures/etc1/canis_minor.pkm",
                "textures/etc1/leo_minor.pkm","textures/etc1/vulpecula.pkm","textures/etc1/ursa_minor.pkm",
                "textures/etc1/phoenix.pkm","textures/etc1/pisces.pkm","textures/etc1/piscis_austrinus.pkm",
                "textures/etc1/volans.pkm","textures/etc1/puppis.pkm","textures/etc1/reticulum.pkm",
                "textures/etc1/sagittarius.pkm","textures/etc1/scorpius.pkm","textures/etc1/sextans.pkm",
                "textures/etc1/mensa.pkm","textures/etc1/taurus.pkm","textures/etc1/telescopium.pkm",
                "textures/etc1/tucana.pkm","textures/etc1/triangulum.pkm","textures/etc1/triangulum_australe.pkm",
                "textures/etc1/aquarius.pkm","textures/etc1/virgo.pkm","textures/etc1/vela.pkm"
        };
    }
}
