/*
 * Reads the calls file and runs each call through one Engine. After each call it lets the main
 * looper run what the call posted, then closes the finished screens so their results reach the
 * modules before the next line.
 */
package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs the page calls of the file named by -Dcalls, one a line: module, method and the JSON
 * parameters ("#" starts a comment line), through the Engine, and prints each reply.
 */
@RunWith(RobolectricTestRunner.class)
public class PageCalls {

    @Test
    public void run() throws Exception {
        Engine engine = new Engine();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            // Only a "#" in the first column marks a comment; an indented one is read as a call.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splitting into at most three parts lets the JSON hold spaces: PhotoModel open {"a":
            // 1} gives PhotoModel, open and {"a": 1}, and a line with no parameters sends {}.
            String[] call = line.trim().split("\\s+", 3);
            engine.call(call[0], call[1], call.length > 2 ? call[2] : "{}");
            shadowOf(getMainLooper()).idle();
            engine.finishScreens();
        }
    }
}
