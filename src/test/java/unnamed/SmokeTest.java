package unnamed;

import org.junit.Test;

public class SmokeTest {
    public static class Body implements Runnable {
        public void run() {
            String[] help = Draw.loadText("/help");
            if (help.length < 2) throw new AssertionError("help " + help.length);
        }
    }

    @Test
    public void loadsHelp() throws Exception {
        Host.run(Body.class);
    }
}
