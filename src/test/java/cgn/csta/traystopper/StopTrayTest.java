package cgn.csta.traystopper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class StopTrayTest {

	@Test
	public void executeCommandCollectsStdoutAndStderr() {
		List<String> lines = StopTray.executeCommand("ls pom.xml /no-such-file");
		assertEquals(2, lines.size());
		assertTrue(lines.contains("pom.xml"));
	}

	@Test
	public void executeCommandThatCannotStartGivesEmptyList() {
		assertTrue(StopTray.executeCommand("no-such-command").isEmpty());
	}
}
