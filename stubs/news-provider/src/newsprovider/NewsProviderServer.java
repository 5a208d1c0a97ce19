/*
 * Stand-in for the news web service at www.news-provider.example, which can't be had here.
 *
 * GET /neu/ws/GetLastNews.php?last_news_modified_on=N answers {"news": [...]}: the items of the
 * data file modified after N, in ascending modifiedOn, with the keys the app reads. Times are in
 * seconds and come from this server's clock: an item is published and modified ageMinutes before
 * the server started, and an item whose title or summary changes in the file is modified again,
 * later than any item before it. GET /neu/img/NAME serves the pictures that imageUrl names.
 *
 * It listens on this machine's loopback address: HTTPS, limited to TLSv1.2, on 443 and plain http
 * on 80. The test JVM's hosts file (hosts, beside this folder) maps www.news-provider.example there.
 */
package newsprovider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class NewsProviderServer {
    private final File mDataFile;
    private final File mPictureFolder;
    private final long mStartedOn = System.currentTimeMillis() / 1000;
    private final Map<Long, String> mServedTexts = new HashMap<Long, String>();
    private final Map<Long, Long> mModifiedOn = new HashMap<Long, Long>();
    private HttpsServer mHttpsServer;
    private HttpServer mHttpServer;

    public NewsProviderServer(File dataFile, File pictureFolder) {
        mDataFile = dataFile;
        mPictureFolder = pictureFolder;
    }

    public void start(File keyStoreFile, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        final SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(keyManagers.getKeyManagers(), null, null);

        mHttpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = tls.getDefaultSSLParameters();
                parameters.setProtocols(new String[]{"TLSv1.2"});
                params.setSSLParameters(parameters);
            }
        });
        mHttpsServer.createContext("/neu/ws/GetLastNews.php", this::answerNews);
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        mHttpServer.createContext("/neu/img/", this::answerPicture);
        mHttpsServer.start();
        mHttpServer.start();
    }

    public void stop() {
        mHttpsServer.stop(0);
        mHttpServer.stop(0);
    }

    private void answerNews(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getQuery();
            String parameter = "last_news_modified_on=";
            long lastModifiedOn = Long.parseLong(query.substring(query.indexOf(parameter) + parameter.length()));
            JSONObject answer = new JSONObject().put("news", new JSONArray(getNewsModifiedAfter(lastModifiedOn)));
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized List<JSONObject> getNewsModifiedAfter(long lastModifiedOn) throws Exception {
        JSONArray items = new JSONArray(new String(Files.readAllBytes(mDataFile.toPath()), StandardCharsets.UTF_8));
        long newest = mModifiedOn.isEmpty() ? 0 : Collections.max(mModifiedOn.values());
        List<JSONObject> news = new ArrayList<JSONObject>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long id = item.getLong("id");
            long publishedOn = mStartedOn - item.getLong("ageMinutes") * 60;
            String text = item.getString("title") + "\n" + item.getString("summary");
            String servedText = mServedTexts.put(id, text);
            if (servedText == null) {
                mModifiedOn.put(id, publishedOn);
            } else if (!servedText.equals(text)) {
                newest = Math.max(System.currentTimeMillis() / 1000, newest + 1);
                mModifiedOn.put(id, newest);
            }
            if (mModifiedOn.get(id) > lastModifiedOn) {
                item.remove("ageMinutes");
                news.add(item.put("publishedOn", publishedOn).put("modifiedOn", mModifiedOn.get(id)));
            }
        }
        Collections.sort(news, Comparator.comparingLong((JSONObject item) -> item.optLong("modifiedOn")));
        return news;
    }

    private void answerPicture(HttpExchange exchange) throws IOException {
        File picture = new File(mPictureFolder, new File(exchange.getRequestURI().getPath()).getName());
        if (picture.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(picture.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
