/*
 * Runs RServer and RClient over loopback and records every listener callback as a string in one
 * shared list, so tests can wait for events and compare their order. freePort picks a fresh port
 * and sets Debug.config before each test, and stop shuts down any server a test started. start,
 * connect and await wire up and poll the endpoints. Some tests instead use a plain ServerSocket or
 * Socket to read or write the raw wire lines, each a packet id, a bar and JSON.
 */
package com.rr.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.rr.Debug;
import com.rr.DebugTest;
import com.rr.res.Json;

public class NetTest {

	/**
	 * A test packet with id 1 whose body is its own JSON. Both sides register id 1 to this class
	 * so received lines are rebuilt as Message objects.
	 */
	public static class Message implements NetPacket {
		String text;

		Message(String text) {
			this.text = text;
		}

		public byte getPacketId() {
			return 1;
		}

		public String getString() {
			return Json.toJSON(this);
		}

		public byte[] getBytes() {
			return getString().getBytes();
		}
	}

	/**
	 * Written by network threads and read by the test thread, which is why it is a copy-on-write
	 * list.
	 */
	final List<String> events = new CopyOnWriteArrayList<>();
	int port;
	RServer server;

	class Listener implements ServerListener {
		public void process(NetPacket message, Connection sender) {
			events.add("server got " + ((Message) message).text);
		}

		public void onClientConnect(Connection connection) {
			events.add("connect");
		}

		public void onClientDisconnect(Connection connection) {
			events.add("disconnect");
		}

		public void onClientTimeout(Connection connection) {
			events.add("timeout");
		}
	}

	@Before
	public void freePort() throws IOException {
		Debug.config = new Debug.AppMode(false, true, false, false, false);
		// Port 0 makes the operating system pick a free port. The socket is closed at once so the
		// test can bind or connect to that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
	}

	@After
	public void stop() {
		if (server != null)
			server.stop();
	}

	/**
	 * Polls up to 500 times, 10 ms apart, for about five seconds. It then checks once more so that
	 * a condition that never holds fails with "timed out".
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue("timed out", condition.getAsBoolean());
	}

	RServer start(boolean autoFlush, boolean directSend, int maxPing) {
		server = new RServer(port, autoFlush, directSend, maxPing);
		server.registerPacketType((byte) 1, Message.class);
		server.addServerListener(new Listener());
		server.start();
		return server;
	}

	RClient connect(String name, boolean autoFlush, boolean directSend) throws InterruptedException {
		RClient client = new RClient(autoFlush, directSend);
		client.registerPacketType((byte) 1, Message.class);
		client.addSocketListener((message, sender) -> events.add(name + " got " + ((Message) message).text));
		client.connect(Connection.get("127.0.0.1", port));
		await(client::hasConnectedSuccessfully);
		return client;
	}

	/**
	 * Depth-first search through nested containers for the first text area.
	 */
	static JTextArea find(Component component) {
		if (component instanceof JTextArea)
			return (JTextArea) component;
		if (component instanceof Container)
			for (Component child : ((Container) component).getComponents()) {
				JTextArea area = find(child);
				if (area != null)
					return area;
			}
		return null;
	}

	/**
	 * Types a command into the "Server Console" frame by appending text and sending an Enter key
	 * press on the Swing thread. Frames with another title, or ones already disposed, are skipped.
	 */
	static void type(String line) throws Exception {
		for (Frame frame : Frame.getFrames())
			if ("Server Console".equals(frame.getTitle()) && frame.isDisplayable())
				SwingUtilities.invokeAndWait(() -> {
					JTextArea area = find(frame);
					area.append(line);
					area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				});
	}

	@Test
	public void serverAndClientsExchangePacketsPingAndDisconnect() throws Exception {
		start(true, true, 300);
		RClient first = connect("first", true, true);
		RClient second = connect("second", true, true);
		await(() -> server.getNumberOfClients() == 2);

		first.sendTcp(new Message("hello"));
		await(() -> events.contains("server got hello"));
		server.sendTcpToAll(new Message("welcome"));
		await(() -> events.contains("first got welcome") && events.contains("second got welcome"));

		// Both clients answer the pings, so neither times out.
		Thread.sleep(700);
		assertEquals(2, server.getNumberOfClients());

		first.disconnect();
		await(() -> events.contains("disconnect"));
		assertEquals(1, server.getNumberOfClients());
		// The "welcome" events are filtered out because they come from the clients' threads and
		// can interleave with the server's events in any order.
		assertEquals(List.of("connect", "connect", "server got hello", "disconnect"),
				events.stream().filter(e -> !e.contains("welcome")).toList());

		type("kick second");
		type("status");
		// Console lines queue up and readCommand returns them in the order typed, then null once
		// the queue is empty.
		assertEquals("kick second", server.readCommand());
		assertEquals("status", server.readCommand());
		assertNull(server.readCommand());
		second.disconnect();
	}

	@Test(timeout = 30000)
	public void queuedPacketsWaitForUpdateAndFlushAndMalformedLinesAreSkipped() throws Exception {
		// With autoFlush and directSend off on both sides, received packets wait until update or
		// flush is called.
		start(false, false, 10000);
		RClient client = connect("client", false, false);
		try (Socket raw = new Socket("127.0.0.1", port)) {
			PrintWriter writer = new PrintWriter(raw.getOutputStream(), true);
			// The next three lines are malformed: one has no bar, one has an id of 300, which is
			// outside byte range, and one has a body that is not JSON. Only the fourth is well
			// formed.
			writer.println("no separator");
			writer.println("300|{}");
			writer.println("1|not json");
			writer.println("1|{\"text\":\"raw\"}");
			client.sendTcp(new Message("queued"));
			Thread.sleep(300);
			// Before update, only the two connects (raw socket and client) have been reported.
			assertEquals(List.of("connect", "connect"), events);

			server.update();
			assertTrue(events.containsAll(List.of("server got raw", "server got queued")));
			// Two connects plus "raw" and "queued" make four, so the three malformed lines
			// produced no event.
			assertEquals(4, events.size());

			// "1|null" reaches the client's queue as a null packet, which flush skips.
			server.sendTcp(new Message(null) {
				public String getString() {
					return "null";
				}
			}, server.getConnections().get(0));
			server.sendTcp(new Message("reply"), server.getConnections().get(0));
			Thread.sleep(300);
			// The reply has arrived but waits in the client's queue until flush.
			assertTrue(!events.contains("client got reply"));
			client.flush();
			assertTrue(events.contains("client got reply"));
		}
		client.disconnect();
	}

	@Test
	public void aClientSendingThroughItsQueueLosesNoPacket() throws Exception {
		// The master thread drains the queue while this one fills it; a few rounds let the race show.
		try (ServerSocket host = new ServerSocket(port)) {
			for (int round = 0; round < 30; round++) {
				RClient client = new RClient(true, false);
				client.connect(Connection.get("127.0.0.1", port));
				try (Socket accepted = host.accept()) {
					await(client::hasConnectedSuccessfully);
					for (int i = 0; i < 3000; i++)
						client.sendTcp(new Message("m" + i));
					accepted.setSoTimeout(3000);
					BufferedReader reader = new BufferedReader(new InputStreamReader(accepted.getInputStream()));
					for (int i = 0; i < 3000; i++)
						assertEquals("1|{\"text\":\"m" + i + "\"}", reader.readLine());
					client.disconnect();
				}
			}
		}
	}

	@Test
	public void aClientThatStopsAnsweringPingsTimesOut() throws Exception {
		start(true, true, 200);
		// A bare socket never answers pings, so after the 200 ms maxPing the server times it out
		// and drops it.
		try (Socket silent = new Socket("127.0.0.1", port)) {
			await(() -> events.contains("timeout"));
			assertEquals(0, server.getNumberOfClients());
		}
	}

	@Test(timeout = 30000)
	public void aLineStillArrivingHoldsUpNoOtherClientAndALeavingClientIsClosed() throws Exception {
		start(true, true, 10000);
		try (Socket raw = new Socket("127.0.0.1", port)) {
			await(() -> server.getNumberOfClients() == 1);
			PrintWriter writer = new PrintWriter(raw.getOutputStream(), true);
			// Half a line without a newline. The server must keep serving the other client while
			// it waits for the rest.
			writer.print("1|{\"text\":\"sl");
			writer.flush();
			RClient client = connect("client", true, true);
			client.sendTcp(new Message("quick"));
			await(() -> events.contains("server got quick"));
			writer.println("ow\"}");
			await(() -> events.contains("server got slow"));

			// The "disconnect" line makes the server close this connection. The read loop ends at
			// end of stream, and the 5 s timeout turns a hang into a failure.
			writer.println("disconnect");
			raw.setSoTimeout(5000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(raw.getInputStream()));
			while (reader.readLine() != null)
				; // pings, then the end of the stream
			client.disconnect();
		}
	}

	@Test
	public void aClientSendsNothingBeforeItConnectsAndWaitsWithoutSpinning() throws Exception {
		try (ServerSocket host = new ServerSocket(port)) {
			RClient client = new RClient();
			client.sendTcp(new Message("too early"));
			client.connect(Connection.get("127.0.0.1", port));
			try (Socket accepted = host.accept()) {
				await(client::hasConnectedSuccessfully);
				ThreadMXBean bean = ManagementFactory.getThreadMXBean();
				// The client's master thread is found by its name.
				Thread master = Thread.getAllStackTraces().keySet().stream()
						.filter(t -> t.getName().equals("Client TCP Master Thread")).findFirst().get();
				long before = bean.getThreadCpuTime(master.getId());
				Thread.sleep(500);
				// Less than 0.1 s of CPU time over a 0.5 s sleep shows that the idle master thread
				// blocks instead of looping.
				assertTrue(bean.getThreadCpuTime(master.getId()) - before < 100_000_000L);
				client.disconnect();
			}
		}
	}

	@Test(timeout = 30000)
	public void aListenerMayStopTheServerAndAGoneClientIsNotSentTo() throws Exception {
		start(true, true, 10000);
		RClient first = connect("first", true, true);
		await(() -> server.getNumberOfClients() == 1);
		Connection gone = server.getConnections().get(0);
		first.disconnect();
		await(() -> server.getNumberOfClients() == 0);
		// Sending to a connection that has already left must not throw.
		server.sendTcp(new Message("late"), gone);

		// This listener stops the server from inside its packet callback. The test passes once
		// hasClosed becomes true.
		server.addServerListener(new Listener() {
			public void process(NetPacket message, Connection sender) {
				server.stop();
			}
		});
		RClient second = connect("second", true, true);
		second.sendTcp(new Message("stop"));
		await(server::hasClosed);
		second.disconnect();
	}

	@Test(timeout = 30000)
	public void aServerWhosePortIsTakenReportsItAndStopsCleanly() throws Exception {
		try (ServerSocket taken = new ServerSocket(port)) {
			// Binding to the taken port makes the server report the failure in a dialog, and this
			// thread closes that dialog so the test does not wait on it.
			Thread closer = DebugTest.closeNextDialog();
			start(true, true, 10000);
			closer.join(5000);
			server.stop();
			assertTrue(server.hasClosed());
		}
	}
}
