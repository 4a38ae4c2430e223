package com.welvevan.smart.player.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvevan.smart.player.client.been.SongServiceIp;
import com.welvevan.smart.player.client.util.HttpGetUtil;
import com.welvevan.smart.player.client.util.MovieUtil;
import com.welvevan.smart.player.client.util.RankingUtil;
import com.welvevan.smart.player.client.util.SongUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** HTTP rules the lists rest on: HttpGetUtil gives "" (never null) on failure, bad bodies give empty lists. */
public class HttpRulesTest extends BoxTestBase {

	// unreachable server → "" / 0 pages / empty list; 404 → ""; an unparsable list body → empty lists
	@Test
	public void emptyAndUnparsableBodies() throws Exception {
		HttpGetUtil http = HttpGetUtil.getInstance();
		String box = "http://127.0.0.1:8080/WelveVanServer/";
		assertEquals("", http.getHttpResult(box + "GetImg?path=mnt/sata1/CACHELIBRARY/99.jpg"));
		assertEquals("", http.getHttpResult(box + "NoSuchThing"));

		SongServiceIp.persistSongServerIp(context, "127.0.0.2");
		assertEquals("", http.getHttpResult("http://127.0.0.2:8080/WelveVanServer/GetSongTotalPage"));
		assertEquals(0, SongUtil.getInstance().getSongTotalPage(context, 0, 0, "", "", ""));
		assertTrue(SongUtil.getInstance().getSongInfo(context, 0, 0, "", "", "", 1).isEmpty());
		assertEquals(0, MovieUtil.getInstance().getMovieTotalPage(context, "", "", "", ""));

		AtomicInteger served = new AtomicInteger();
		try (ServerSocket server = new ServerSocket(8080, 50, InetAddress.getByName("127.0.0.3"))) {
			Thread answer = new Thread(() -> {
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// Reads request headers up to the blank line that ends them, so the reply
						// is written only after the whole request has arrived.
						while (!in.readLine().isEmpty()) {
						}
						// An HTTP/1.0 reply with no headers: the body runs until the socket closes
						// at the end of the try-with-resources.
						s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nnot json".getBytes(StandardCharsets.US_ASCII));
						served.incrementAndGet();
					} catch (Exception e) {
						// closed
					}
				}
			});
			// A daemon thread cannot keep the test JVM alive while it is still blocked in accept.
			answer.setDaemon(true);
			answer.start();
			SongServiceIp.persistSongServerIp(context, "127.0.0.3");
			assertTrue(SongUtil.getInstance().getSongInfo(context, 0, 0, "", "", "", 1).isEmpty());
			assertTrue(MovieUtil.getInstance().getMovieInfo(context, "", "", "", "", 1).isEmpty());
			assertTrue(RankingUtil.getInstance().getSongInfo(context, 1).isEmpty());
			// Three means each of the three list calls above sent exactly one request and was
			// answered.
			assertEquals(3, served.get());
		}
	}
}
