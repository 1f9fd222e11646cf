/*
 * Checks StopTray in two ways: executeCommand is called directly, while main runs in a child JVM.
 * The child gets a PATH led by the stubs directory and a REG_FILE variable naming a temporary file
 * with one tab-separated registry line. The stopable value each test picks decides what main does.
 * Tests then check the child's merged output, its exit code or the exact bytes it sends to a
 * socket listening on the loopback address.
 */
package cgn.csta.traystopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StopTrayTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void executeCommandCollectsStdoutAndStderr() {
		// ls writes one stdout line for pom.xml and one stderr line for the missing path, so a
		// count of 2 shows both streams are gathered; this needs pom.xml in the working directory.
		List<String> lines = StopTray.executeCommand("ls pom.xml /no-such-file");
		assertEquals(2, lines.size());
		assertTrue(lines.contains("pom.xml"));
	}

	@Test
	public void executeCommandThatCannotStartGivesEmptyList() {
		assertTrue(StopTray.executeCommand("no-such-command").isEmpty());
	}

	// StopTray.main in its own JVM, as it calls System.exit, with the reg stand-in answering stopable
	private Process start(String stopable) throws Exception {
		File regFile = folder.newFile();
		String key = StopTray.XCITrayReg.substring(0, StopTray.XCITrayReg.length() - 1);
		Files.writeString(regFile.toPath(), key + "\tstopable\tREG_SZ\t" + stopable + "\n");
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-cp", "target/classes", StopTray.class.getName());
		builder.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		builder.environment().put("REG_FILE", regFile.getPath());
		return builder.redirectErrorStream(true).start();
	}

	private static String output(Process process) throws Exception {
		return new String(process.getInputStream().readAllBytes());
	}

	@Test
	public void stopableTrueSendsStopDocumentToTray() throws Exception {
		try (ServerSocket tray = new ServerSocket(StopTray.port, 1, InetAddress.getLoopbackAddress())) {
			// Makes accept throw after thirty seconds instead of hanging if the child never
			// connects.
			tray.setSoTimeout(30000);
			Process process = start("true");
			try (Socket socket = tray.accept()) {
				assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><StopTray/>",
						new String(socket.getInputStream().readAllBytes(), "UTF-8"));
			}
			// Reads the merged output to its end before waitFor, so the child cannot block on a
			// full pipe.
			output(process);
			assertEquals(0, process.waitFor());
		}
	}

	@Test
	public void stopableTrueWithoutTrayPrintsNoRunningInstance() throws Exception {
		// Passes only while nothing listens on StopTray.port.
		Process process = start("true");
		assertTrue(output(process).contains("No running instance."));
		assertEquals(0, process.waitFor());
	}

	@Test
	public void onlyExactTrueStopsTheTray() throws Exception {
		String output = output(start("True"));
		// Under headless mode, the dialog shown for any other value throws, and passing output as
		// the message shows it on failure.
		assertTrue(output, output.contains("java.awt.HeadlessException") && output.contains("javax.swing.JOptionPane.show"));
	}
}
