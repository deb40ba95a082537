/*
 * Exercises the helper library's fetchers, caches, bitmap loaders, queries and intent helpers
 * against an in-process HttpServer on a free loopback port, started fresh for each test. The
 * answer handler counts requests per path and logs each request's method, referer, authorization,
 * range and body into seen. It then picks a reply by path: fixed JSON, a small JPEG, a large
 * patterned body that honours Range, or an empty 500. Listener callbacks append to results, and
 * tests wait on its size through waitUntil. The request counts and the seen log let a test tell a
 * cached answer from a new request.
 */
package com.meltanex.v2xpressapi;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meltanex.v2xpressapi.data.FetcherBase;
import com.meltanex.v2xpressapi.data.ImageReturnValue;
import com.meltanex.v2xpressapi.data.NavigateOption;
import com.meltanex.v2xpressapi.enums.LocalLoadOptions;
import com.meltanex.v2xpressapi.helpers.Utils;
import com.meltanex.v2xpressapi.helpers.v2CacheClient;
import com.meltanex.v2xpressapi.helpers.v2CacheItem;
import com.meltanex.v2xpressapi.helpers.v2Download;
import com.meltanex.v2xpressapi.helpers.v2Get;
import com.meltanex.v2xpressapi.helpers.v2GetBitmap;
import com.meltanex.v2xpressapi.helpers.v2GetBitmapNoCache;
import com.meltanex.v2xpressapi.helpers.v2GetCached;
import com.meltanex.v2xpressapi.helpers.v2GetFile;
import com.meltanex.v2xpressapi.helpers.v2LruBitmap;
import com.meltanex.v2xpressapi.helpers.v2Post;
import com.meltanex.v2xpressapi.linq.Linq;
import com.meltanex.v2xpressapi.linq.utils.Asc;
import com.meltanex.v2xpressapi.linq.utils.Desc;
import com.meltanex.v2xpressapi.linq.utils.Eq;
import com.meltanex.v2xpressapi.linq.utils.NotEq;
import com.sun.net.httpserver.HttpExchange;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import static com.evratra.hd.wallpaper.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelperLibraryTest {
    /**
     * The fields are public strings. The JSON replies fill name and rank, and the ordering test
     * sorts on rank.
     */
    public static class Item {
        public String name;
        public String rank;

        Item(String name, String rank) {
            this.name = name;
            this.rank = rank;
        }
    }

    /**
     * The buffer holds 10 × 1024 × 1024 + 512 × 1024 = 11,010,048 bytes. That is just past 10 MiB,
     * which the file test relies on when it expects exactly one continuation request starting
     * between 10 MiB and the end.
     */
    private static final byte[] BIG = new byte[10 * 1024 * 1024 + 512 * 1024];
    private static final byte[] IMAGE;

    static {
        for (int i = 0; i < BIG.length; i++) {
            // 251 divides no power of two, so a part written at a shifted offset (by anything but
            // a multiple of 251) fails the byte comparison.
            BIG[i] = (byte) (i % 251);
        }
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // A 40×30 RGB JPEG. The decoded width 40 is asserted in the bitmap tests, and the
            // 20×10 thumbnail is taken from it.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            IMAGE = jpeg.toByteArray();
        } catch (IOException e) {
            // A failed encode makes loading the class fail, instead of leaving IMAGE unset.
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server thread writes these collections while the test thread reads them, hence the
     * concurrent types.
     */
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Written on the server thread and read by the test thread, so volatile is needed for the test
     * to see the write.
     */
    private volatile boolean storedBeforeTheEnd;

    /** A small server for the helpers: JSON (GET and POST), an image, a large body, failures. */
    @Before
    public void start() throws IOException {
        // Port 0 lets the system choose a free port, and url() reads the chosen port back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Counted before any reply is chosen, so requests answered with 500 are counted too.
        requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        String range = exchange.getRequestHeaders().getFirst("Range");
        // The request body is read completely here. This is how a POST's form shows up at the end
        // of the log line, where the post test checks for it as a suffix.
        seen.add(exchange.getRequestMethod() + " " + path + " referer=" + exchange.getRequestHeaders().getFirst("Referer")
                + " auth=" + exchange.getRequestHeaders().getFirst("Authorization") + " range=" + range
                + " body=" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        // Every non-digit is stripped, so "bytes=10485760-" becomes 10485760. With no Range
        // header, the offset is 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        byte[] body;
        int status = 200;
        if (path.startsWith("/json")) {
            body = "{\"name\":\"fresh\",\"rank\":\"2\"}".getBytes("UTF-8");
        } else if (path.startsWith("/img")) {
            // The 300 ms delay keeps the request in flight when the cancel test cancels it 100 ms
            // after starting.
            if (path.equals("/img-slow")) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            body = IMAGE;
        } else if (path.startsWith("/big") || (path.equals("/flaky") && from == 0)) {
            // a later part must not find the file under its final name yet
            storedBeforeTheEnd |= from > 0 && new File(app.getFilesDir(), url(path).replace("/", "+")).exists();
            // The reply starts at the requested offset. A ranged request gets 206 instead of 200.
            body = Arrays.copyOfRange(BIG, from, BIG.length);
            status = range == null ? 200 : 206;
        } else {
            body = new byte[0];
            status = 500;
        }
        // In HttpServer, a length of -1 means no body and 0 means chunked transfer. /big-chunked
        // therefore arrives without a Content-Length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : path.equals("/big-chunked") ? 0 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        } catch (IOException ignored) {
            // the client stopped reading: v2GetFile takes the body in parts
        } finally {
            exchange.close();
        }
    }

    /**
     * Built on the live port, so the URLs change with every test.
     */
    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private int count(String path) {
        AtomicInteger count = requests.get(path);
        return count == null ? 0 : count.get();
    }

    /**
     * onCompleted records the data only when it is called on the main thread. Otherwise it records
     * "off main", so a callback on the wrong thread breaks the equality checks. onLocalCompleted
     * casts to Item and is only fit for Item fetchers.
     */
    private <T> v2Get.onCompletedListener<T> getListener() {
        return new v2Get.onCompletedListener<T>() {
            public void onCompleted(T data) {
                results.add(Looper.myLooper() == Looper.getMainLooper() ? data : "off main");
            }

            public void onLocalCompleted(T data) {
                results.add("local " + ((Item) data).name);
            }

            public void onError(Exception error) {
                results.add(error);
            }
        };
    }

    @Test
    public void v2GetParsesStoresSendsRefererAndReportsErrors() throws Exception {
        // With LocalLoadOptions.None, no stored JSON is consulted, so exactly one result is
        // expected.
        v2Get<Item> plain = new v2Get<>(app, LocalLoadOptions.None, Item.class);
        plain.setOnCompletedListener(getListener());
        plain.execute(url("/json"));
        waitUntil(() -> results.size() == 1);
        assertEquals("fresh", ((Item) results.get(0)).name);

        results.clear();
        // The stored JSON is keyed by the URL. With SharedPrefence it is delivered first through
        // onLocalCompleted, then the network reply follows and overwrites the stored copy, as the
        // next assertions check.
        FetcherBase.setLocalJson(app, url("/json2"), "{\"name\":\"stored\"}");
        v2Get<Item> stored = new v2Get<>(app, LocalLoadOptions.SharedPrefence, Item.class);
        stored.setOnCompletedListener(getListener());
        stored.execute(url("/json2"));
        waitUntil(() -> results.size() == 2);
        assertEquals("local stored", results.get(0));
        assertEquals("fresh", ((Item) results.get(1)).name);
        // The third argument is the value returned when nothing is stored.
        assertEquals("{\"name\":\"fresh\",\"rank\":\"2\"}", FetcherBase.getLocalJson(app, url("/json2"), ""));

        results.clear();
        // This constructor takes a referer, and the seen log shows that it is sent as the Referer
        // header.
        v2Get<Item> referred = new v2Get<>(app, LocalLoadOptions.None, "http://ref.example/", Item.class);
        // executeSync returns the parsed object on the calling thread, with no listener involved.
        assertEquals("fresh", referred.executeSync(url("/json3")).name);
        referred.setOnCompletedListener(getListener());
        referred.execute(url("/json4"));
        waitUntil(() -> results.size() == 1);
        assertTrue(seen.get(seen.size() - 1).contains("GET /json4 referer=http://ref.example/"));
        try {
            // /missing gets the empty 500. executeSync throws an IOException, while execute hands
            // the IOException to onError.
            plain.executeSync(url("/missing"));
            fail("executeSync must throw on a failed request");
        } catch (IOException expected) {
        }
        plain.execute(url("/missing"));
        waitUntil(() -> results.size() == 2);
        assertTrue(results.get(1) instanceof IOException);

        results.clear();
        // The stored JSON has an object where the String field name is expected, so the local
        // stage reports a JsonSyntaxException through onError. The network request still runs and
        // delivers "fresh".
        FetcherBase.setLocalJson(app, url("/json5"), "{\"name\":{}}");
        stored.execute(url("/json5"));
        waitUntil(() -> results.size() == 2);
        assertTrue(results.get(0) instanceof JsonSyntaxException);
        assertEquals("fresh", ((Item) results.get(1)).name);
    }

    @Test
    public void v2GetCachedAnswersFromTheCacheUntilItExpires() {
        v2GetCached.onCompletedListener<Item> listener = new v2GetCached.onCompletedListener<Item>() {
            public void onCompleted(Item data) {
                results.add(data);
            }

            public void onError(Exception e) {
                results.add(e);
            }
        };
        // The third argument is the entry lifetime. With 60, the second execute is answered from
        // the cache; with 0 (below), every execute goes to the server.
        v2GetCached<Item> cached = new v2GetCached<>(app, Item.class, 60);
        cached.setOnCompletedListener(listener);
        cached.execute(url("/json"));
        waitUntil(() -> results.size() == 1);
        cached.execute(url("/json"));
        waitUntil(() -> results.size() == 2);
        // Two results were delivered, but only one request reached the server.
        assertEquals(1, count("/json"));
        assertEquals("fresh", ((Item) results.get(1)).name);

        v2GetCached<Item> expiring = new v2GetCached<>(app, Item.class, 0);
        expiring.setOnCompletedListener(listener);
        expiring.execute(url("/json2"));
        waitUntil(() -> results.size() == 3);
        expiring.execute(url("/json2"));
        waitUntil(() -> results.size() == 4);
        assertEquals(2, count("/json2"));

        // An entry with an expiry 60000 ms ahead of now is placed straight into v2CacheClient
        // under the URL. Its unparseable JSON comes back as a JsonSyntaxException through onError.
        v2CacheItem old = new v2CacheItem();
        old.expire = System.currentTimeMillis() + 60000;
        old.jsonData = "{\"name\":{}}";
        new v2CacheClient(app).putItem(url("/json3"), old);
        cached.execute(url("/json3"));
        waitUntil(() -> results.size() == 5);
        assertTrue(results.get(4) instanceof JsonSyntaxException);
    }

    @Test
    public void v2PostSendsTheFormAndDeliversTheStoredReplyFirst() {
        // Per the body assertion, the pair with a null value is left out and "x y" is form-encoded
        // as x+y, which gives a=1&b=x+y.
        List<NameValuePair> values = Arrays.asList(new BasicNameValuePair("a", "1"),
                new BasicNameValuePair("c", null), new BasicNameValuePair("b", "x y"));
        FetcherBase.setLocalJson(app, url("/json"), "{\"name\":\"stored\"}");
        v2Post<Item> post = new v2Post<>(app, LocalLoadOptions.SharedPrefence, Item.class, values);
        post.setOnCompletedListener(new v2Post.onCompletedListener<Item>() {
            public void onCompleted(Item data) {
                results.add(data.name);
            }

            public void onLocalCompleted(Item data) {
                results.add("local " + data.name);
            }

            public void onError(Exception e) {
                results.add(e);
            }
        });
        post.execute(url("/json"));
        waitUntil(() -> results.size() == 2);
        assertEquals(Arrays.asList("local stored", "fresh"), results);
        // The log line itself is the failure message, so a mismatch shows what was actually sent.
        assertTrue(seen.get(0), seen.get(0).startsWith("POST /json") && seen.get(0).endsWith("body=a=1&b=x+y"));

        // Unparseable stored JSON is reported as an error first, and the POST still goes out and
        // delivers "fresh".
        FetcherBase.setLocalJson(app, url("/json2"), "{\"name\":{}}");
        post.execute(url("/json2"));
        waitUntil(() -> results.size() == 4);
        assertTrue(results.get(2) instanceof JsonSyntaxException);
        assertEquals("fresh", results.get(3));
    }

    @Test
    public void v2DownloadDeliversTheBytes() {
        v2Download download = new v2Download(app);
        download.setOnCompletedListener(new v2Download.onCompletedListener<byte[]>() {
            public void onCompleted(byte[] data) {
                results.add(data);
            }

            public void onLocalCompleted(byte[] data) {
            }

            public void onError(Exception error) {
                results.add(error);
            }
        });
        download.execute(url("/img"));
        waitUntil(() -> results.size() == 1);
        // The delivered bytes must equal the served JPEG exactly.
        assertArrayEquals(IMAGE, (byte[]) results.get(0));
    }

    @Test
    public void v2GetBitmapCachesInAPrivateFileAndCancelDropsTheResult() throws Exception {
        v2GetBitmap.onCompletedListener listener = new v2GetBitmap.onCompletedListener() {
            public void onCompleted(ImageReturnValue image) {
                results.add(image);
            }

            public void onError(Exception error) {
                results.add(error);
            }
        };
        // Two separate instances fetch the same URL. Both decode the 40-pixel-wide image, yet the
        // count below shows that only the first one reached the server.
        for (int i = 1; i <= 2; i++) {
            v2GetBitmap bitmap = new v2GetBitmap(app);
            bitmap.setOnCompletedListener(listener);
            bitmap.execute(url("/img"));
            int expected = i;
            waitUntil(() -> results.size() == expected);
            assertEquals(40, ((ImageReturnValue) results.get(i - 1)).value.getWidth());
        }
        assertEquals(1, count("/img"));

        v2GetBitmap cancelled = new v2GetBitmap(app);
        cancelled.setOnCompletedListener(listener);
        // execute returns the worker thread. The 100 ms sleep falls inside the server's 300 ms
        // delay, so cancel() lands while the request is in flight. The join and idle then flush
        // anything that was posted.
        Thread worker = cancelled.execute(url("/img-slow"));
        Thread.sleep(100);
        cancelled.cancel();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        // An interrupted read may still end in onError, which cancel() does not drop.
        assertEquals(2, results.stream().filter(r -> r instanceof ImageReturnValue).count());
        results.clear();

        v2GetBitmapNoCache.onCompletedListener noCacheListener = new v2GetBitmapNoCache.onCompletedListener() {
            public void onCompleted(ImageReturnValue image) {
                results.add(image);
            }

            public void onError(Exception error) {
                results.add(error);
            }
        };
        for (int i = 0; i < 2; i++) {
            v2GetBitmapNoCache noCache = new v2GetBitmapNoCache(app);
            noCache.setOnCompletedListener(noCacheListener);
            // join only waits for the worker thread. The callbacks are posted to the main looper,
            // so waitUntil is still needed below, and the count of 2 shows that nothing was
            // cached.
            noCache.execute(url("/img3")).join();
        }
        waitUntil(() -> results.size() == 2);
        assertEquals(2, count("/img3"));
    }

    /**
     * Every reported percentage is collected. The same list is reused across downloads, so only
     * its last value is asserted.
     */
    private v2GetFile.onCompletedListener fileListener(List<Float> progress) {
        return new v2GetFile.onCompletedListener() {
            public void onCompleted(File data) {
                results.add(data);
            }

            public void onProgressChange(float percentDone) {
                progress.add(percentDone);
            }

            public void onDownloadStarted() {
            }

            public void onError(Exception e) {
                results.add(e);
            }
        };
    }

    @Test
    public void v2GetFileTakesLargeBodiesInRangedPartsWithTheSecret() throws Exception {
        List<Float> progress = new CopyOnWriteArrayList<>();
        // The second argument goes out as a Basic credential in the Authorization header, as the
        // first log line shows.
        v2GetFile get = new v2GetFile(app, "c2VjcmV0");
        get.setOnCompletedListener(fileListener(progress));
        get.execute(url("/big"));
        waitUntil(() -> results.size() == 1);
        assertArrayEquals(BIG, Files.readAllBytes(((File) results.get(0)).toPath()));
        // Exactly two requests are expected. The server sends the whole remainder each time and
        // the client stops reading partway, so the second request starts between 10 MiB and the
        // end.
        assertEquals(2, seen.size());
        assertTrue(seen.get(0), seen.get(0).contains("auth=Basic c2VjcmV0 range=bytes=0-"));
        // Extracts N from "range=bytes=N-" in the second log line.
        int second = Integer.parseInt(seen.get(1).replaceAll(".*range=bytes=(\\d+)-.*", "$1"));
        assertTrue(second >= 10 * 1024 * 1024 && second < BIG.length);
        assertEquals(100f, progress.get(progress.size() - 1), 0.01f);
        assertFalse(storedBeforeTheEnd);

        // A new instance fetching the same URL gets an equal File, and the log still holds two
        // entries, so the finished file was reused without a request.
        v2GetFile again = new v2GetFile(app);
        again.setOnCompletedListener(fileListener(progress));
        again.execute(url("/big"));
        waitUntil(() -> results.size() == 2);
        assertEquals(results.get(0), results.get(1));
        assertEquals(2, seen.size());

        v2GetFile flaky = new v2GetFile(app);
        flaky.setOnCompletedListener(fileListener(progress));
        flaky.execute(url("/flaky"));
        waitUntil(() -> results.size() == 3);
        // The continuation gets a 500, so onError receives an IOException after two requests, and
        // no file is left under the final name.
        assertTrue(results.get(2) instanceof IOException);
        assertEquals(2, count("/flaky"));
        assertFalse(new File(app.getFilesDir(), url("/flaky").replace("/", "+")).exists());

        v2GetFile chunked = new v2GetFile(app);
        chunked.setOnCompletedListener(fileListener(progress));
        // The body arrives without a known length, and every byte must still be stored.
        chunked.execute(url("/big-chunked"));
        waitUntil(() -> results.size() == 4);
        assertArrayEquals(BIG, Files.readAllBytes(((File) results.get(3)).toPath()));
    }

    @Test
    public void v2LruBitmapDecodesAtThumbnailSizeAndReusesTheMemoryCache() throws Exception {
        // v2LruBitmap loads from a file path, so the JPEG is written into the cache directory
        // first.
        File image = new File(app.getCacheDir(), "local.jpg");
        Files.write(image.toPath(), IMAGE);
        v2LruBitmap.onCompletedListener listener = new v2LruBitmap.onCompletedListener() {
            public void onCompleted(Bitmap data) {
                results.add(data);
            }

            public void onError(Exception e) {
                results.add(e);
            }
        };
        v2LruBitmap full = new v2LruBitmap(app);
        full.setOnCompletedListener(listener);
        full.execute(image.getPath());
        waitUntil(() -> results.size() == 1);
        // Without decode parameters, the bitmap keeps its full 40-pixel width.
        assertEquals(40, ((Bitmap) results.get(0)).getWidth());

        for (int i = 2; i <= 3; i++) {
            // 20×10 does not match the 40×30 aspect ratio, so both sides are asserted. The cache
            // key is the path plus "20x10", and the second request returns the very same instance.
            v2LruBitmap thumb = new v2LruBitmap(app, v2LruBitmap.generateParams(20, 10));
            thumb.setOnCompletedListener(listener);
            thumb.execute(image.getPath());
            int expected = i;
            waitUntil(() -> results.size() == expected);
        }
        Bitmap thumbnail = (Bitmap) results.get(1);
        assertEquals(20, thumbnail.getWidth());
        assertEquals(10, thumbnail.getHeight());
        assertSame(thumbnail, FetcherBase.getBitmapFromMemCache(image.getPath() + "20x10"));
        assertSame(thumbnail, results.get(2));
    }

    @Test
    public void linqNarrowsCumulativelyAndOrdersByAPublicFieldAsText() throws Exception {
        List<String> letters = new ArrayList<>(Arrays.asList("b", "a", "c", "a"));
        // NotEq drops "c". A further where on this query keeps that filter and adds its own, which
        // leaves only the "a" entries.
        Linq<String> query = Linq.from(letters).where(new NotEq<>("c"));
        assertEquals(Arrays.asList("b", "a", "a"), query.toList());
        assertEquals(Arrays.asList("a", "a"), query.where(Eq.create("a")).toList());
        // first() returns null when nothing matches.
        assertNull(Linq.from(letters).where(Eq.create("z")).first());

        List<Item> items = new ArrayList<>(Arrays.asList(new Item("x", "9"), new Item("y", "10"), new Item("z", "2")));
        List<String> names = new ArrayList<>();
        // rank is compared as text, so "10" < "2" < "9" gives y, z, x, and Desc puts x first.
        for (Item item : Linq.from(items).orderBy(new Asc<Item>("rank"))) {
            names.add(item.name);
        }
        assertEquals(Arrays.asList("y", "z", "x"), names);
        assertEquals("x", Linq.from(items).orderBy(Desc.<Item>create("rank")).first().name);
    }

    @Test
    public void utilsNavigateAndIntents() {
        // setup() brings the activity to resumed, so the fragment transactions can commit.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        // Add and Replace leave the back stack empty, while AddToBackStack adds one entry.
        // executePendingTransactions makes each commit run before the count is read.
        Utils.navigate(manager, NavigateOption.Add, android.R.id.content, new Fragment());
        Utils.navigate(manager, NavigateOption.Replace, android.R.id.content, new Fragment());
        manager.executePendingTransactions();
        assertEquals(0, manager.getBackStackEntryCount());
        Utils.navigate(manager, NavigateOption.AddToBackStack, android.R.id.content, new Fragment());
        manager.executePendingTransactions();
        assertEquals(1, manager.getBackStackEntryCount());

        // The arguments are, in order, recipient, subject, body and cc, as the extras asserted
        // below show.
        Intent mail = Utils.newEmailIntent(app, "a@mail.example", "Subject", "Body", "cc@mail.example");
        assertEquals("message/rfc822", mail.getType());
        assertEquals("a@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("cc@mail.example", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        // The package name ends up in a market details URI.
        assertEquals("market://details?id=com.example", Utils.openAppIntent("com.example").getDataString());
    }
}
