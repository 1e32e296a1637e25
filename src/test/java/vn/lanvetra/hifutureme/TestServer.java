package vn.lanvetra.hifutureme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import vn.lanvetra.hifutureme.util.FutureBookClient;

/**
 * A test-owned HTTP server on this machine: each path answers a set status and JSON body, and every
 * request's path and parameters are kept. FutureBookClient is pointed at it while it runs.
 */
public class TestServer {
  public final List<String> paths = new CopyOnWriteArrayList<>();
  public final Map<String, Map<String, String>> params = new ConcurrentHashMap<>();
  private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
  /** Answers wait until this counts down. */
  public volatile CountDownLatch hold = new CountDownLatch(0);
  private final HttpServer server;

  public TestServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      Map<String, String> map = parse(exchange.getRequestURI().getRawQuery());
      map.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
      params.put(path, map);
      paths.add(path);
      Object[] reply = replies.getOrDefault(path, new Object[] {404, "{\"error_code\":404}"});
      byte[] body = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
      try {
        hold.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders((Integer) reply[0], body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    FutureBookClient.BASE_URL = "http://localhost:" + server.getAddress().getPort();
  }

  /** A server with no letters and no friends, where registration gives uid 1. */
  public static TestServer empty() throws IOException {
    String none = "{\"error_code\":1}";
    return new TestServer().reply("/store_user", 200, "{\"error_code\":0,\"data\":\"1\"}").reply("/future_messages", 200, none)
        .reply("/approach_messages", 200, none).reply("/get_friend", 200, none);
  }

  public TestServer reply(String path, int status, String json) {
    replies.put(path, new Object[] {status, json});
    return this;
  }

  public void stop() {
    server.stop(0);
  }

  /** Runs the main looper until the condition holds; loopj answers on it. */
  public static void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Map<String, String> parse(String form) {
    Map<String, String> map = new ConcurrentHashMap<>();
    if (form != null && !form.isEmpty()) {
      for (String pair : form.split("&")) {
        String[] kv = pair.split("=", 2);
        map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
      }
    }
    return map;
  }
}
