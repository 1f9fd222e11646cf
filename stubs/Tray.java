// Stand-in for the tray program that StopTray stops: listens on the loopback address at port
// 48167, accepts one connection, prints the whole message and ends, as the tray does when told to stop.
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Tray {

	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(48167, 1, InetAddress.getLoopbackAddress());
				Socket socket = server.accept()) {
			System.out.println(new String(socket.getInputStream().readAllBytes(), "UTF-8"));
		}
	}
}
