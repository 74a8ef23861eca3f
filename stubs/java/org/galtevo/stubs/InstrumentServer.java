/*
 * Stand-in for an instrument's HTTP server, which can't be had here. It listens on 127.0.0.1 and
 * serves the files of one folder to one account: a request whose Authorization header is not HTTP
 * Basic of that user and password gets 401; GET of a file returns its bytes and DELETE removes it,
 * each 404 when the folder holds no such file.
 * Usage: InstrumentServer <port, 0 for any free one> <folder> <user> <password>
 */
package org.galtevo.stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;

import com.sun.net.httpserver.HttpServer;

public class InstrumentServer {

	public static HttpServer start(int port, File folder, String user, String password) throws IOException {
		String authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			byte[] body = new byte[0];
			int status = 200;
			if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"instrument\"");
				status = 401;
			} else if (!file.isFile()) {
				status = 404;
			} else if (exchange.getRequestMethod().equals("GET")) {
				body = Files.readAllBytes(file.toPath());
			} else if (exchange.getRequestMethod().equals("DELETE")) {
				status = file.delete() ? 200 : 500;
			} else {
				status = 405;
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
		System.out.println("Serving " + args[1] + " at http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
