package unnamed;

import java.io.File;

/*
 * Runs a test body inside MicroEmulator's MIDlet class loader, where the game's resources,
 * record store and images behave as on the phone. Each test class runs in its own JVM.
 */
public final class Host {
    private static ClassLoader loader;
    private static String[] device = {};

    private static synchronized ClassLoader loader(String midlet) throws Exception {
        // The emulator starts once per JVM. Later calls reuse this loader and ignore both midlet
        // and device, so runGame(w, h) must be a class's first call.
        if (loader == null) {
            String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator
                    + new File("target/test-classes").getAbsolutePath();
            java.util.List<String> args = new java.util.ArrayList<String>(java.util.Arrays.asList(device));
            java.util.Collections.addAll(args, "--appclasspath", cp, midlet);
            org.microemu.app.Headless.main(args.toArray(new String[0]));
            // Test bodies loaded through the MIDlet's own loader share the game's static state.
            loader = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
        return loader;
    }

    /* runs `body` (a Runnable of the test sources) with the test driving the game's classes */
    public static void run(Class body) throws Exception {
        ((Runnable) loader("unnamed.IdleMIDlet").loadClass(body.getName()).newInstance()).run();
    }

    /* runs `body` beside the game itself, started by its own MIDlet */
    public static void runGame(Class body) throws Exception {
        ((Runnable) loader("GameEngine.MainMIDlet").loadClass(body.getName()).newInstance()).run();
    }

    /* ... on a w x h screen (640 x 360: a touch screen with the on-screen pad) */
    public static void runGame(Class body, int w, int h) throws Exception {
        // Set before the first loader call, the only one that reads it.
        device = new String[] {"--resizableDevice", "" + w, "" + h};
        runGame(body);
    }
}
