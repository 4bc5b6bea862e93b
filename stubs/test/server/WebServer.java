// Stand-in for the union server (m.exampleco.example) and the studio server (m.examplestudio.example),
// which can't be had: it serves the files of a folder by path, the query ignored, answers 404 to the
// rest and prints every request. stubs/hosts points both names at this machine, port 80.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServer
{
    /** Each request as "host path?query", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public WebServer( final File root ) throws IOException
    {
        server = HttpServer.create( new InetSocketAddress( 80 ), 0 );
        server.createContext( "/", ( HttpExchange exchange ) ->
        {
            String path = exchange.getRequestURI().getPath();
            String request = exchange.getRequestHeaders().getFirst( "Host" ) + " " + exchange.getRequestURI();
            requests.add( request );
            System.out.println( "[server] " + request );
            File file = new File( root, path );
            boolean found = file.isFile() && file.getCanonicalPath().startsWith( root.getCanonicalPath() );
            byte[] body = found ? Files.readAllBytes( file.toPath() ) : new byte[0];
            exchange.sendResponseHeaders( found ? 200 : 404, found ? body.length : -1 );
            try( OutputStream out = exchange.getResponseBody() )
            {
                out.write( body );
            }
        } );
        server.start();
    }

    public void stop()
    {
        server.stop( 0 );
    }
}
