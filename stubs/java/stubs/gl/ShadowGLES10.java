// Stand-in for the device's OpenGL ES 1.0 (android.opengl.GLES10); there is no GL on this host.
// glGetIntegerv answers GL_MAX_TEXTURE_SIZE with 4096, as common phones do; registered as a shadow
// in src/test/resources/robolectric.properties.
package stubs.gl;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES10.class)
public class ShadowGLES10 {

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES10.GL_MAX_TEXTURE_SIZE) {
            params[offset] = 4096;
        }
    }
}
