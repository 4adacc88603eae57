package testsupport;

import static org.junit.Assert.assertTrue;

import com.dorravia.walkquestbuilder.loader.ServerUrl;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The quest server stand-in (stubs/quest_server.py) for one test: started on a free loopback port
 * with an empty temp data folder, the app's server URLs pointed at it (ServerUrl.PROPERTY), and
 * stopped after the test.
 * <pre>
 *   &#64;Rule public QuestServer server = new QuestServer();
 *
 *   server.put("quest_list/quest_list.json", "[{...}]");  // a file in the data folder; the path is
 *   server.put("quest_list/7/7.json", questJson);          // the URL's after "/walkquest/":
 *   server.put("quest_list/7/a.jpg", jpegBytes);           // list, quest, image
 *   server.read("wait_list/wait_list.json")                // a data file's text, or null
 *   server.dir                                             // the data folder
 *   server.stop()                                          // gone: requests fail to connect
 *   QuestServer.await(() -> condition)                     // runs the main looper until it holds (10 s)
 * </pre>
 */
public final class QuestServer extends ExternalResource {
    private final TemporaryFolder temp = new TemporaryFolder();
    private Process process;
    private final String offline = System.getProperty(ServerUrl.PROPERTY);
    public File dir;

    @Override
    protected void before() throws Throwable {
        temp.create();
        dir = temp.newFolder("data");
        process = new ProcessBuilder("python3", new File("stubs/quest_server.py").getAbsolutePath(),
                "--port", "0", "--data", dir.getPath())
                .redirectError(new File(temp.getRoot(), "server.log")).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue("quest server did not start: " + line, line != null && line.startsWith("PORT "));
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:" + line.substring(5) + "/");
    }

    @Override
    protected void after() {
        stop();
        if (offline == null) System.clearProperty(ServerUrl.PROPERTY);
        else System.setProperty(ServerUrl.PROPERTY, offline);
        temp.delete();
    }

    public void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
            process = null;
        }
    }

    public void put(String path, String text) throws IOException {
        put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String path, byte[] data) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    public String read(String path) throws IOException {
        File file = new File(dir, path);
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
