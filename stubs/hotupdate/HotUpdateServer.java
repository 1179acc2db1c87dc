// Stand-in for the game's hot update server, on loopback: answers hotupdate.php with {code_url, update_url}
// and serves that package, zipped from stubs/game. It points hotupdate.example at itself (http.proxyHost).
package hotupdate;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HotUpdateServer {
    private static final String BASE_URL = "http://hotupdate.example/updateFeel/";
    private final HttpServer server;
    private volatile int version = 1;

    public HotUpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/updateFeel/", exchange -> {
            String codePackage = "game_code_" + version + ".zip";
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith("/hotupdate.php") ? ("{\"code_url\": \"" + BASE_URL + codePackage
                    + "\", \"update_url\": \"" + BASE_URL + "resource/\"}").getBytes(StandardCharsets.UTF_8)
                    : path.endsWith("/" + codePackage) ? zipGame() : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] zipGame() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : new File("stubs/game").listFiles()) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
            }
        }
        return bytes.toByteArray();
    }
}
