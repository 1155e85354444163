package MITI.sf.configuration;

import MITI.sf.common.ServiceConsumer;
import MITI.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * STAND-IN for the framework's configuration service, which can't be had here: an HTTP server on
 * this machine that answers a SOAP GetConfigurationOptionsRequest with a Directory element whose
 * children come from its arguments, such as Log=/var/log/x or Home=/opt/x (either may be left out).
 * Start: java MITI.sf.configuration.ConfigurationServiceStub PORT [Log=DIR] [Home=DIR]
 */
public class ConfigurationServiceStub
	implements HttpHandler
{
	private String[] options;

	public ConfigurationServiceStub( String[] options )
	{ // ------------------------------------------------------------
		this.options = options;
	} //--------------------------------------------------------

	public static void main( String[] args )
		throws Exception
	{ // ------------------------------------------------------------
		String[] options = new String[ args.length - 1 ];
		System.arraycopy( args, 1, options, 0, options.length );
		HttpServer server = start( Integer.parseInt( args[0] ), options );
		System.out.println( "Configuration service stand-in at http://localhost:" + server.getAddress().getPort() + "/" );
	} //--------------------------------------------------------

	/**
	 * Starts the server on the loopback address; port 0 takes a free one.
	 */
	public static HttpServer start( int port, String[] options )
		throws Exception
	{ // ------------------------------------------------------------
		HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
		server.createContext( "/", new ConfigurationServiceStub( options ) );
		server.start();
		return server;
	} //--------------------------------------------------------

	public void handle( HttpExchange exchange )
		throws IOException
	{ // ------------------------------------------------------------
		try
		{
			InputStream in = exchange.getRequestBody();
			Document request = ServiceConsumer.readSoapMessage( in );
			in.close();
			String action = XmlUtil.getFirstElement( XmlUtil.getSoapBody( request ) ).getLocalName();
			if( ! "GetConfigurationOptionsRequest".equals( action ) )
				throw new IllegalArgumentException( "Unknown service: " + action );

			Document response = XmlUtil.generateSoapMessageWithBody( XmlUtil.NS_SETUP, "GetConfigurationOptionsResponse", null );
			Element directory = XmlUtil.addChildElement( XmlUtil.getFirstElement( XmlUtil.getSoapBody( response ) ), XmlUtil.NS_SETUP, "Directory", null );
			for( int i = 0; i < options.length; ++i )
			{
				int eq = options[i].indexOf( '=' );
				Element option = XmlUtil.addChildElement( directory, XmlUtil.NS_SETUP, options[i].substring( 0, eq ), null );
				XmlUtil.setElementValue( option, options[i].substring( eq + 1 ) );
			}
			exchange.getResponseHeaders().set( "Content-Type", "text/xml; charset=utf-8" );
			exchange.sendResponseHeaders( 200, 0 );
			OutputStream out = exchange.getResponseBody();
			ServiceConsumer.writeSoapMessage( response, out );
			out.close();
		}
		catch( Exception ex )
		{
			exchange.sendResponseHeaders( 500, -1 );
		}
		exchange.close();
	} //--------------------------------------------------------
}
