package app.sky;

import android.content.Context;

import model.SkyObject;
import vector.Vec4;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Holds GL handles, client-side buffers and a fixed quad index list; the constructor only
 * allocates and fills CPU arrays.
 */
public final class SkyRenderer2 {

    public int starCount;
    public int offset;
    public int positionHandle;
    public int colorHandle;
    public int texCoordHandle;
    public int mvpHandle;
    public int samplerHandle;
    public int vertexBufferId;
    public int indexBufferId;

    public FloatBuffer vertexBuffer;

    public ShortBuffer indexBuffer;

    public final int[] textureHandles;
    public int count;
    public int programId;
    public int index;
    public int textureId;
    public final Context context;

    public float[] vertices;

    public final float[] lineVertices;

    public final int[] vboIds;

    public final int[] iboIds;

    public final int[] tboIds;

    public final short[] indices;

    public final SkyObject[] stars;

    public FloatBuffer colorBuffer;

    public final float[] modelMatrix;

    public final int[] viewport;

    public final float[] scratch;

    public final float[] temp;

    public final float[] temp2;

    public static final float[] shades;

    public static final String[] textureNames;

    public SkyRenderer2(Context context) {
        this.modelMatrix = new float[16];
        this.viewport = new int[4];
        this.scratch = new float[4];
        this.temp = new float[4];
        this.temp2 = new float[4];
        this.context = context;
        this.textureHandles = new int[89];

        this.vboIds = new int[1];
        this.iboIds = new int[1];
        this.tboIds = new int[1];

        // 256 quads × 6 indices. Each quad of four vertices becomes triangles (v, v+1, v+3) and
        // (v, v+3, v+2); the second quad gives 4,5,7,4,7,6. The top index, 1023, fits in a short.
        final short[] indices = new short[1536];
        for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
            indices[i]     = (short) v;
            indices[i + 1] = (short) (v + 1);
            indices[i + 2] = (short) (v + 3);
            indices[i + 3] = (short) v;
            indices[i + 4] = (short) (v + 3);
            indices[i + 5] = (short) (v + 2);
        }
        this.indices = indices;

        this.stars = new SkyObject[512];
        this.vertices = new float[2048];
        this.lineVertices = new float[2136];
    }

    // -------------------- helpers --------------------

    /** Writes x,y at [offset, offset+1] and returns offset+2. */
    public static int putVec2(Vec4 vec, float[] dst, int offset) {
        final float[] b = vec.coords;
        dst[offset    ] = b[0];
        dst[offset + 1] = b[1];
        return offset + 2;
    }

    static {
        shades = new float[] {0.039215f, 0.313725f, 0.588235f, 1.0f};

        // Each path names an ETC1 texture in a .pkm file. A name's position in the array is its
        // index, so inserting one shifts every later one; paths must match the files exactly as
        // spelled.
        textureNames = new String[] {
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
