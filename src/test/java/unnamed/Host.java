package unnamed;

import java.io.File;

/*
 * Runs a test body inside MicroEmulator's MIDlet class loader, where the game's resources,
 * record store and images behave as on the phone. Each test class runs in its own JVM.
 */
public final class Host {
    private static ClassLoader loader;

    private static synchronized ClassLoader loader(String midlet) throws Exception {
        if (loader == null) {
            String cp = new File("target/classes").getAbsolutePath() + File.pathSeparator
                    + new File("target/test-classes").getAbsolutePath();
            org.microemu.app.Headless.main(new String[] {"--appclasspath", cp, midlet});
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
}
