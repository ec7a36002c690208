package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start's Robolectric session: opens the app as Android launches it, then runs the commands
 * from the file named by the start.commands property, or else from standard input.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = "w360dp-h640dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {
    @Test
    public void session() throws Exception {
        String file = System.getProperty("start.commands", "");
        Harness harness = new Harness(System.out);
        harness.launchApp();
        try (BufferedReader in = file.isEmpty()
                ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            harness.run(in);
        }
    }
}
