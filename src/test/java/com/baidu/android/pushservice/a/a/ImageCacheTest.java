/*
 * Robolectric tests that hand uris to e.a().a and check the bitmaps its callback gets. load blocks
 * until that callback and returns its array, and serve makes a local HTTP server answer a path
 * with a blank PNG of a given size. The images are told apart by their sides, 4 by 1 against 1 by
 * 3.
 */
package com.baidu.android.pushservice.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	static Bitmap[] load(Uri... uris) throws InterruptedException {
		// A one-slot array lets the lambda pass the result out, since it can only capture
		// effectively final locals.
		final Bitmap[][] got = new Bitmap[1][];
		final CountDownLatch done = new CountDownLatch(1);
		e.a().a(RuntimeEnvironment.getApplication(), bitmaps -> {
			got[0] = bitmaps;
			done.countDown();
		}, uris);
		// The test fails if no callback arrives within 20 seconds.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return got[0];
	}

	static void serve(HttpServer server, String path, int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png.toByteArray());
			}
		});
	}

	@Test
	public void loadsInTheUrisOrderThenFromTheCache() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve(server, "/wide.png", 4, 1);
		serve(server, "/tall.png", 1, 3);
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Uri wide = Uri.parse(base + "/wide.png");
		Uri tall = Uri.parse(base + "/tall.png");

		Bitmap[] got = load(wide, tall);
		assertEquals(4, got[0].getWidth());
		assertEquals(3, got[1].getHeight());

		// With the server stopped, the second load still expects both images in the requested
		// order and null for the ftp uri.
		server.stop(0);
		got = load(tall, Uri.parse("ftp://127.0.0.1/x.png"), wide);
		assertEquals(3, got[0].getHeight());
		assertNull(got[1]);
		assertEquals(4, got[2].getWidth());
	}

	@Test
	public void noUrisCallBackWithNone() throws Exception {
		assertEquals(0, load().length);
	}
}
