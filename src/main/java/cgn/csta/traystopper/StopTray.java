/*
 * Reads a registry value by running the reg query command and, if that value is exactly "true",
 * connects to a fixed local TCP port, writes one XML stop message and ends the JVM. Otherwise it
 * shows an information dialog asking the user to stop the running instance by hand. executeCommand
 * runs the external process, and two StreamToList threads copy its stdout and stderr lines into
 * one shared synchronized list.
 */
package cgn.csta.traystopper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

public class StopTray {

	public final static int port = 48167;
	public final static String XCITrayReg = "HKEY_CURRENT_USER\\Software\\Siemens\\XCITray\\";
	
	public static void main(String[] args) {
		
		String stopReg = queryRegistry(XCITrayReg, "stopable", "REG_SZ");
		// Any text other than exactly "true", including no matching output line, leads to the
		// dialog branch.
		boolean stopable = stopReg != null && "true".equals(stopReg);
		
		if (stopable) {
			sendStopRequest();
		} else {
			JOptionPane.showMessageDialog(null, "The old version of HiPath 4000 Phone Services doesn't support remote stop.\n"
					+ "If you have a running instance, please stop it manually to proceed with the install! Thank you!", "Hipath 4000 Phone Services install", JOptionPane.INFORMATION_MESSAGE);
		}
		
		
	}

	private static void sendStopRequest() {
		Socket socket;
		try {
			socket = new Socket("localhost", port);
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			String outMessage = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><StopTray/>";
			// PrintWriter auto-flush only acts on println, so the close on the next line is what
			// pushes the message out before the socket closes.
			out.write(outMessage);
			out.close();
			socket.close();
		} catch (ConnectException e) {
			// server socket not running
			System.out.println("No running instance.");
		}catch(Exception e){
			e.printStackTrace();
		}
		// Exits on success and after either caught failure, so a refused connection (no listener)
		// still ends normally.
		System.exit(0);
	}
	
	 public static String queryRegistry(String key, String value, String type){
	        String result  = null;
	        ArrayList<String> list = executeCommand("reg query " + key + " /v " + value);
	        for (String line: list)
	        if (line.contains(value) && line.contains(type))
	            result = line.split(type)[1].trim();
	        return result;
	}
	 
	// returns list with process output
	public static ArrayList<String> executeCommand(String processStr){
		
		// collects the lines of stdout and stderr
		List<String> processOutList = Collections.synchronizedList(new ArrayList<String>());
		
		System.out.printf("Executing: %s\n", processStr);
		
		try {
			
			// run the system command
			Process p = Runtime.getRuntime().exec(processStr);
			// Closing stdin gives the child end-of-input, so it cannot block waiting for input.
			p.getOutputStream().close();

			// threads that read the stdout & stderr pipes
			Thread t1 = new StreamToList(p.getInputStream(), processOutList, false);
			Thread t2 = new StreamToList(p.getErrorStream(), processOutList, false);
			t1.start();
			t2.start();
			p.waitFor();
			// The joins after waitFor ensure both pipes are fully drained before the list is
			// copied. After an exception, whatever was collected so far is returned.
			t1.join();
			t2.join();

		} catch (Exception e) {
			System.out.printf("Warning: %s\n", e.toString());
		}

		// return collected output
		return new ArrayList<String>(processOutList);
	}
	public static class StreamToList extends Thread {

		InputStream pin;
		boolean log;
		List<String> outList;

		StreamToList(InputStream _pin, List<String> _outList, boolean _log) {
			this.pin = _pin;
			this.log = _log;
			this.outList = _outList;
		}

		public void run() {
			try {
				String buf;
				BufferedReader in = new BufferedReader(new InputStreamReader(pin));
				while ((buf = in.readLine()) != null) {
					// Lines from both streams go into the same list in arrival order, so stdout
					// and stderr may interleave.
					this.outList.add(buf);
					if (this.log && !buf.trim().equals(""))
						System.out.printf("Log: %s\n", buf);
				}
				in.close();
			} catch (Exception ex) {
			}
		}

		public List<String> getOutput() {
			return this.outList;
		}

	}
}
