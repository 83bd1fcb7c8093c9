// Stand-in for the game's servers that can't be had here, on 127.0.0.1: the feedback server
// (/feedback records each report and answers a short JSON) and the order server (/order answers
// a WeChat order made from the POSTed form).
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalServer
{
    public static final List<String> reports = new CopyOnWriteArrayList<>();
    private static final AtomicInteger orders = new AtomicInteger();
    private static HttpServer server;

    public static synchronized void start(int port) throws IOException
    {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/feedback", exchange -> {
            String report = body(exchange);
            reports.add(report);
            System.out.println("[feedback server] " + report);
            answer(exchange, "{\"code\":0,\"msg\":\"ok\"}");
        });
        server.createContext("/order", exchange -> {
            TreeMap<String, String> form = new TreeMap<>();
            for (String pair : body(exchange).split("&"))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String orderID = "ORD" + orders.incrementAndGet() + "-" + form.get("itemID");
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // The prepay ID is made locally from a hash, whereas a real order server gets it from
            // WeChat Pay's unified order API.
            String prepayID = "wx" + md5(orderID + form + nonce).substring(0, 24);
            // The sign is an MD5 of the form and order fields, not WeChat Pay's signature over the
            // sorted parameters plus a merchant key, so WeChat would not accept it.
            String sign = md5(form + orderID + prepayID + nonce + timestamp).toUpperCase();
            System.out.println("[order server] " + form + " -> " + orderID);
            answer(exchange, "{\"orderid\":\"" + orderID + "\",\"partnerid\":\"1900000109\",\"prepayid\":\"" + prepayID
                    + "\",\"noncestr\":\"" + nonce + "\",\"timestamp\":\"" + timestamp
                    + "\",\"package\":\"Sign=WXPay\",\"sign\":\"" + sign + "\"}");
        });
        server.start();
    }

    public static synchronized void stop()
    {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private static String body(HttpExchange exchange) throws IOException
    {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody())
        {
            os.write(bytes);
        }
    }

    private static String md5(String s)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
