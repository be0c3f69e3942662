/*
 * Drives GameActivity's HTTP transfer against a JDK HttpServer bound to a free loopback port.
 * ReadHttp starts one background transfer and returns false while another is still running. The
 * tests poll IsAccess through waitIdle, then read GetError, GetAccessData and GetAccessDataSize,
 * which hold the result of the last transfer. Each test instance builds its own server in the
 * constructor, and close stops it with no grace period.
 */
package jp.ne.belvalor.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ne.belvalor.Calculator.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private final AppHost host = new AppHost();
	private final GameActivity activity = host.controller.get();
	private final HttpServer server;

	public HttpTest() throws Exception {
		// Port 0 lets the system pick a free port, which url reads back; a backlog of 0 takes the
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /echo answers with the request's method and body; /missing answers 404
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			// A GET with no body answers "GET:", and a POST of "a=1" answers "POST:a=1", so the
			// reply shows which method ReadHttp chose.
			byte[] body = (exchange.getRequestMethod() + ":" + new String(in.readAllBytes(), "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.createContext("/missing", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.createContext("/slow", exchange -> {
			// Length 0 means a chunked reply of unknown size; the flush puts "a" on the wire
			// first, so a test can see one byte arrive while the transfer runs on for half a
			// second.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write('a');
			out.flush();
			try { Thread.sleep(500); } catch (InterruptedException e) { }
			out.write('b');
			out.close();
		});
		server.start();
	}

	@After
	public void close() {
		host.close();
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void waitIdle() {
		// Polls until no transfer is in progress.
		host.waitFor("the transfer", () -> !activity.IsAccess());
	}

	@Test
	public void getAndPostReturnTheBody() throws Exception {
		// A null file and null post data give a GET whose body lands in memory: 4 bytes for
		// "GET:".
		assertTrue(activity.ReadHttp(url("/echo"), null, null));
		waitIdle();
		assertNull(activity.GetError());
		assertArrayEquals("GET:".getBytes("UTF-8"), activity.GetAccessData());
		assertEquals(4, activity.GetAccessDataSize());

		assertTrue(activity.ReadHttp(url("/echo"), null, "a=1"));
		waitIdle();
		assertArrayEquals("POST:a=1".getBytes("UTF-8"), activity.GetAccessData());
	}

	@Test
	public void aFilePathGetsTheBody() throws Exception {
		File file = new File(activity.getFilesDir(), "body.txt");
		// With a file path the body is written to that file, and GetAccessData stays null.
		assertTrue(activity.ReadHttp(url("/echo"), file.getPath(), "saved"));
		waitIdle();
		assertNull(activity.GetError());
		assertNull(activity.GetAccessData());
		assertEquals("POST:saved", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void aBusyWorkerRefusesAndAFailureIsReportedOnce() throws Exception {
		assertTrue(activity.ReadHttp(url("/slow"), null, null));
		host.waitFor("the first byte", () -> activity.GetAccessDataSize() > 0);
		// While "/slow" is still sending, a second request is refused and the first keeps running.
		assertFalse(activity.ReadHttp(url("/echo"), null, null));
		assertTrue(activity.IsAccess());
		waitIdle();
		assertArrayEquals("ab".getBytes("UTF-8"), activity.GetAccessData());

		// A 404 sets an error and leaves no data; the next good request clears the error again.
		assertTrue(activity.ReadHttp(url("/missing"), null, null));
		waitIdle();
		assertNotNull(activity.GetError());
		assertNull(activity.GetAccessData());

		assertTrue(activity.ReadHttp(url("/echo"), null, null));
		waitIdle();
		assertNull(activity.GetError());
		assertNotNull(activity.GetAccessData());
	}

	@Test
	public void cancelStopsTheCopy() {
		assertTrue(activity.ReadHttp(url("/slow"), null, null));
		host.waitFor("the first byte", () -> activity.GetAccessDataSize() > 0);
		// Cancel clears IsAccess at once, but the worker sets the error only later; the one byte
		// read before the cancel is still counted, though no data is kept.
		activity.CancelAccess();
		assertFalse(activity.IsAccess());
		host.waitFor("the worker", () -> activity.GetError() != null);
		assertNull(activity.GetAccessData());
		assertEquals(1, activity.GetAccessDataSize());
	}
}
