/*
 * Stand-in for the device's GL10 (the GPU is a device, not rebuilt): it answers glGetString for
 * the renderer, vendor and version it is given, and nothing else.
 */
package stubs;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL10 {

    public static GL10 create(String renderer, String vendor, String version) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("glGetString")) {
                        return null;
                    }
                    int name = (Integer) args[0];
                    return name == GL10.GL_RENDERER ? renderer : name == GL10.GL_VENDOR ? vendor
                            : name == GL10.GL_VERSION ? version : null;
                });
    }
}
