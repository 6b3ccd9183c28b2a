/*
 * Stand-in for the Flickr REST API on 127.0.0.1. It answers each call, as it would
 * flickr.interestingness.getList (GetPhotosAPI's one method), with the photos of a folder (title
 * from each file name, both URLs pointing back here), and serves their bytes under /photos/.
 * Run: java stubs/flickr/FlickrStandIn.java PORT FOLDER
 */
package flickr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

public class FlickrStandIn {

    public static HttpServer start(final int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Every request under /services/rest/ gets the same list, whatever its method or api_key;
        // Flickr answers an invalid key with stat fail and an error code.
        server.createContext("/services/rest/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // This photos object carries no page, pages, perpage or total, which Flickr's list
                // includes.
                StringBuilder json = new StringBuilder("{\"photos\":{\"photo\":[");
                File[] files = folder.listFiles();
                Arrays.sort(files);
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    String url = "\"http://127.0.0.1:" + port + "/photos/" + name + "\"";
                    json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"title\":\"")
                            .append(name.replaceFirst("\\.[^.]*$", "").replace("\\", "\\\\").replace("\"", "\\\""))
                            .append("\",\"url_m\":").append(url).append(",\"url_b\":").append(url).append("}");
                }
                send(exchange, 200, json.append("]},\"stat\":\"ok\"}").toString().getBytes("UTF-8"));
            }
        });
        server.createContext("/photos/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
                send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Flickr stand-in on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
    }
}
