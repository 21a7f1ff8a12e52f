/*
 * Runs small tab-separated shell commands through ProcessRunner with stage number 42, then polls a
 * queue, for up to 10 s, for the value its callback reports.
 */
package jalrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class ProcessRunnerTest {

    private final JTextArea log = new JTextArea();
    private final BlockingQueue<Integer> codes = new ArrayBlockingQueue<>(4);

    private int run(String command) throws Exception {
        // The runner starts on construction, and its callback adds the result to the queue.
        new ProcessRunner("Task", command, log, codes::add, 42);
        return codes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void quotedArgumentsReachTheProgramWholeAndUnquoted() throws Exception {
        // Tabs split the arguments, and the quotes are dropped while the double space inside them
        // is kept.
        assertEquals(42, run("printf\t[%s]\t\"a  b.avi\""));
        assertTrue(log.getText().contains("[a  b.avi]"), log.getText());
    }

    @Test
    void aFailedProgramReportsTheNegatedStage() throws Exception {
        // A non-zero exit reports the stage negated, -42.
        assertEquals(-42, run("sh\t-c\texit 3"));
        assertTrue(log.getText().endsWith("Exit value: 3"), log.getText());
    }

    @Test
    void stoppingEndsTheRunner() throws Exception {
        ProcessRunner runner = new ProcessRunner("Task", "sleep\t30", log, codes::add, 42);
        Thread.sleep(200);
        runner.stopProcess();
        // At most one pass of the loop, with its 5 s pause after an error, may still run.
        runner.join(7000);
        assertFalse(runner.isAlive());
    }
}
