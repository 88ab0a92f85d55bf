/*
 * STAND-IN for the audio server that AudioSwitcher_Control connects to. It plays and mixes nothing:
 * it keeps the clients, sends them the cue list, configuration and cue history, answers cues
 * from its cue list and passes level changes on, as the client expects.
 *
 * Run from the project's root:  java stubs/AudioServer.java [cue list] [client configuration]
 * Each line typed on standard input is sent to every client; end of input sends serverDown and exits.
 */

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AudioServer {
	
	//======//
	//BEGIN CLASS VARIABLES
	//======//
	
	static final int receiverPort = 7000;			//Client requests
	static final int clientPort = 7001;				//Single lines to the client
	static final int clientFilePort = 7002;			//Files to the client
	
	static Path cuesFile, configFile;
	static Set<String> clients = new CopyOnWriteArraySet<String>();
	static List<String> history = new ArrayList<String>();
	
	//======//
	//END CLASS VARIABLES
	//======//
	
	public static void main(String[] args) throws IOException {
		
		cuesFile = Paths.get(args.length > 0 ? args[0] : "stubs/show.clientCues.txt");
		configFile = Paths.get(args.length > 1 ? args[1] : "stubs/show.clientConfig.txt");
		
		ServerSocket welcomeSocket = new ServerSocket(receiverPort);
		System.out.println(getDateTime() + " - *** Stand-in server listening on port " + receiverPort + ".");
		
		//Read client requests, one line a connection
		Thread receiver = new Thread() {
			public void run() {
				while (true)
				{
					try (Socket connectionSocket = welcomeSocket.accept()) {
						String message = new BufferedReader(new InputStreamReader(connectionSocket.getInputStream())).readLine();
						if (message != null)
							parseReceived(message, connectionSocket.getInetAddress().getHostAddress());
					} catch (IOException e) {
						System.err.println(getDateTime() + " - *** ERROR: " + e.getMessage() + ".");
					}
				}
			}
		};
		receiver.setDaemon(true);
		receiver.start();
		
		//Send each typed line to every client, serverDown when input ends
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = console.readLine()) != null)
			sendToClients(line, null);
		sendToClients(getDateTime() + " - serverDown", null);
		System.exit(0);
		
	}
	
	static synchronized void parseReceived(String message, String sender) throws IOException {
		
		System.out.println(getDateTime() + " - " + message);
		String[] splitter = message.split(" ");
		
		if (splitter[0].equals("clientAdd") && splitter.length > 1)
		{
			clients.add(splitter[1]);
			sendFile(splitter[1], cuesFile.getFileName().toString(), Files.readAllLines(cuesFile));
			sendFile(splitter[1], configFile.getFileName().toString(), Files.readAllLines(configFile));
			sendFile(splitter[1], ".AudioSwitcher_Server_Log.txt", history);
		}
		else if (splitter[0].equals("clientRemove") && splitter.length > 1)
			clients.remove(splitter[1]);
		else if (splitter[0].equals("cue") && splitter.length > 1)
		{
			String label = findCue(splitter[1]);
			if (label == null)
				sendLine(sender, getDateTime() + " - Error: cue " + splitter[1] + " is not in the cue list.");
			else
			{
				String fired = getDateTime() + " - (cue " + splitter[1] + ") " + label;
				history.add(fired);
				sendToClients(fired, null);
			}
		}
		else if (splitter[0].equals("vGroup"))
			sendToClients(message, sender);
		
	}
	
	//Returns the label of cue number n in the cue list, null if it isn't there
	static String findCue(String n) throws IOException {
		
		for (String cue : Files.readAllLines(cuesFile))
		{
			String[] parts = cue.replaceAll(";", "").split(",", 2);
			if (parts.length == 2 && parts[0].trim().equals(n))
				return parts[1].trim();
		}
		return null;
		
	}
	
	//Sends line to every client but the one at except
	static void sendToClients(String line, String except) {
		
		for (String client : clients)
			if (!client.equals(except))
				sendLine(client, line);
		
	}
	
	static void sendLine(String client, String line) {
		
		send(client, clientPort, null, Arrays.asList(line));
		
	}
	
	static void sendFile(String client, String name, List<String> lines) {
		
		send(client, clientFilePort, Arrays.copyOf(name.getBytes(), 1024), lines);		//Name padded to 1024 bytes, then the content
		
	}
	
	static void send(String client, int port, byte[] header, List<String> lines) {
		
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(client, port), 1000);
			DataOutputStream outToClient = new DataOutputStream(socket.getOutputStream());
			if (header != null)
				outToClient.write(header);
			for (String line : lines)
				outToClient.writeBytes(line + '\n');
		} catch (IOException e) {
			System.err.println(getDateTime() + " - *** ERROR: Unable to send to " + client + ":" + port + ". " + e.getMessage() + ".");
		}
		
	}
	
	static String getDateTime() {
		
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		
	}
	
} //========// END AudioServer CLASS //========//
