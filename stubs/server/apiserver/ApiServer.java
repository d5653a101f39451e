package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the API server behind api.example, reached through the JVM's proxy setting and
 * routed by path: get_mp3?time=H answers ROOT/audio/H.mp3, upload_img stores the form's file in
 * ROOT/upload/, /files/NAME serves ROOT/NAME.
 */
public class ApiServer {
    private static final String FILES = "http://api.example/files/";
    private final File root;
    private int uploads;

    private ApiServer(File root) {
        this.root = root;
    }

    public static HttpServer start(int port, File root) throws IOException {
        ApiServer api = new ApiServer(root);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body;
        int status = 200;
        if (path.equals("/api/home/public/get_mp3")) {
            String hour = query == null ? "" : query.replaceFirst("^.*time=([^&]*).*$", "$1");
            File audio = new File(root, "audio/" + hour + ".mp3");
            body = (audio.isFile()
                    ? "{\"code\":1,\"msg\":\"ok\",\"data\":{\"files\":[\"" + FILES + "audio/" + hour + ".mp3\"],\"play\":1}}"
                    : "{\"code\":0,\"msg\":\"no audio for hour " + hour + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/api/home/public/upload_img")) {
            body = upload(exchange).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/") && new File(root, path.substring(7)).isFile()) {
            body = Files.readAllBytes(new File(root, path.substring(7)).toPath());
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the first file part of a multipart/form-data body and stores it. */
    private synchronized String upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        // ISO-8859-1 keeps one char per byte, so the indexes below are byte offsets.
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        int part = form.indexOf("filename=\"");
        int start = part < 0 ? -1 : form.indexOf("\r\n\r\n", part);
        int end = start < 0 || !type.contains("boundary=") ? -1
                : form.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
        if (end < 0 || end == start + 4) return "{\"code\":0,\"msg\":\"no file uploaded\"}";
        String name = "upload/" + (++uploads) + ".jpg";
        File file = new File(root, name);
        try {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), form.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            return "{\"code\":0,\"msg\":\"could not store the file\"}";
        }
        return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"url\":\"" + FILES + name + "\"}}";
    }
}
