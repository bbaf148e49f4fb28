/*
 * Runs Main.main end to end on two Turtle files with a query file and checks the text it writes to
 * a result file for the select, construct and ask types, plus a rejected type.
 */
package cybevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each test gets a new TemporaryFolder root, so result files never carry over between tests.
     */
    private String run(String type, String query) throws Exception {
        File result = new File(folder.getRoot(), "result");
        Main.main(new String[] {"-n3", "example/people.ttl", "example/ages.ttl",
                "-query", "example/" + query + ".rq", "-type", type, "-result", result.getPath()});
        return Files.readString(result.toPath());
    }

    @Test
    public void selectWritesCsvRowsFromBothFiles() throws Exception {
        // Rows are CRLF-terminated after the header.
        assertEquals("name,age\r\nAlice,31\r\nBob,27\r\n", run("select", "select"));
    }

    @Test
    public void constructWritesTurtleGraph() throws Exception {
        assertTrue(run("construct", "construct").contains("ex:bob ex:knownBy ex:alice ."));
    }

    @Test
    public void askWritesResult() throws Exception {
        assertEquals("result: true", run("ask", "ask"));
    }

    @Test
    public void unsupportedTypeThrows() {
        Exception e = assertThrows(Exception.class, () -> run("describe", "ask"));
        // The message is matched character for character, so any change to Main's wording fails
        // this test.
        assertEquals("'describe'not supported", e.getMessage());
    }
}
