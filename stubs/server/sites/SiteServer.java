/*
 * Stand-in for the two web sites the app names, its messages web service and its update downloads, which can't be
 * reached here: serves the files under a folder at their request paths over HTTP on this machine; anything else is 404.
 * It records each path requested.
 */
package sites;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SiteServer implements AutoCloseable
{
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public SiteServer(File folder) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			requests.add(path);
			File file = new File(folder, path);
			if (file.isFile())
			{
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody())
				{
					Files.copy(file.toPath(), out);
				}
			}
			else
			{
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	public String url()
	{
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}
}
