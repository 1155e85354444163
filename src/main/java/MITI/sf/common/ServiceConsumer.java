/*
 * Moves SOAP envelopes between DOM documents and byte streams, and through callService posts one
 * envelope over HTTP and parses the envelope returned. The two static helpers do the parsing and
 * the serialization, and callService uses both, in that order around the network exchange.
 */
package MITI.sf.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Calls a service: posts a SOAP envelope over HTTP and returns the envelope that comes back.
 */
public class ServiceConsumer
{
	public Document callService( String url, Document request, String aUser )
		throws Exception
	{ // ------------------------------------------------------------
		// A new connection is opened for every call; nothing is pooled or kept between calls.
		HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
		connection.setRequestMethod( "POST" );
		connection.setDoOutput( true );
		connection.setRequestProperty( "Content-Type", "text/xml; charset=utf-8" );
		// SOAP 1.1 requires this header; an empty quoted value names no particular action.
		connection.setRequestProperty( "SOAPAction", "\"\"" );
		OutputStream out = connection.getOutputStream();
		writeSoapMessage( request, out );
		// The request body must be complete before getInputStream, which waits for the server's
		// reply; a reply with an HTTP error status makes getInputStream throw.
		out.close();
		InputStream in = connection.getInputStream();
		// The finally releases the stream and the connection even when the reply isn't well-formed
		// XML.
		try
		{
			return readSoapMessage( in );
		}
		finally
		{
			in.close();
			connection.disconnect();
		}
	} //--------------------------------------------------------

	public static Document readSoapMessage( InputStream in )
		throws Exception
	{ // ------------------------------------------------------------
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness getLocalName and getNamespaceURI return null, and
		// XmlUtil.getFirstElement could not find the SOAP Body.
		factory.setNamespaceAware( true );
		return factory.newDocumentBuilder().parse( in );
	} //--------------------------------------------------------

	public static void writeSoapMessage( Document message, OutputStream out )
		throws Exception
	{ // ------------------------------------------------------------
		// A transformer with no stylesheet copies the document unchanged to the stream.
		TransformerFactory.newInstance().newTransformer().transform( new DOMSource( message ), new StreamResult( out ) );
	} //--------------------------------------------------------
}
