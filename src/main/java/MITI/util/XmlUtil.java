package MITI.util;

import MITI.providers.log.LogServiceProvider;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP messages and the DOM: building, reading and the xsd:dateTime format of their times.
 */
public class XmlUtil
{
	public static final String NS_SOAP   = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String NS_LOG    = LogServiceProvider.NS_URL;
	public static final String NS_SETUP  = "urn:MITI:setup";
	public static final String NS_COMMON = "urn:MITI:common";

	/**
	 * A SOAP envelope whose Body holds one element with the given attributes (name/value pairs), or
	 * an empty Body when name is null.
	 */
	public static Document generateSoapMessageWithBody( String ns, String name, String[] attrs )
		throws ParserConfigurationException
	{ // ------------------------------------------------------------
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware( true );
		Document document = factory.newDocumentBuilder().newDocument();
		Element envelope = document.createElementNS( NS_SOAP, "soap:Envelope" );
		document.appendChild( envelope );
		Element body = addChildElement( envelope, NS_SOAP, "soap:Body", null );
		if( name != null )
			addChildElement( body, ns, name, attrs );
		return document;
	} //--------------------------------------------------------

	public static Element getSoapBody( Document message )
	{ // ------------------------------------------------------------
		return getFirstElement( message.getDocumentElement(), NS_SOAP, "Body" );
	} //--------------------------------------------------------

	public static Element getFirstElement( Element parent )
	{ // ------------------------------------------------------------
		return getFirstElement( parent, null, null );
	} //--------------------------------------------------------

	/**
	 * The first child element with this namespace and local name; a null name takes any element.
	 */
	public static Element getFirstElement( Element parent, String ns, String name )
	{ // ------------------------------------------------------------
		for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( node.getNodeType() == Node.ELEMENT_NODE
				&& ( name == null || ( name.equals( node.getLocalName() ) && ns.equals( node.getNamespaceURI() ) ) ) )
				return (Element) node;
		}
		return null;
	} //--------------------------------------------------------

	public static String getElementValue( Element element )
	{ // ------------------------------------------------------------
		return element.getTextContent();
	} //--------------------------------------------------------

	public static void setElementValue( Element element, String value )
	{ // ------------------------------------------------------------
		element.setTextContent( value );
	} //--------------------------------------------------------

	/**
	 * An attribute of the first element of a SOAP Body, or null when it has none.
	 */
	public static String getSoapBodyMessageAttributeValue( Element body, String name )
	{ // ------------------------------------------------------------
		Element message = getFirstElement( body );
		return message.hasAttribute( name ) ? message.getAttribute( name ) : null;
	} //--------------------------------------------------------

	/**
	 * The number, or 0 when the text is missing or not a number.
	 */
	public static int getInt( String value )
	{ // ------------------------------------------------------------
		try
		{
			return Integer.parseInt( value );
		}
		catch( NumberFormatException ex )
		{
			return 0;
		}
	} //--------------------------------------------------------

	/**
	 * Adds a child element with the given attributes (name/value pairs); a null value adds none.
	 */
	public static Element addChildElement( Element parent, String ns, String name, String[] nameValuePairs )
	{ // ------------------------------------------------------------
		Element child = parent.getOwnerDocument().createElementNS( ns, name );
		for( int i = 0; nameValuePairs != null && i < nameValuePairs.length; i += 2 )
		{
			if( nameValuePairs[ i + 1 ] != null )
				child.setAttribute( nameValuePairs[ i ], nameValuePairs[ i + 1 ] );
		}
		parent.appendChild( child );
		return child;
	} //--------------------------------------------------------

	/**
	 * Parses an xsd:dateTime, such as "2050-01-01T00:00:00Z".
	 */
	public static Date parseXmlTime( String time )
	{ // ------------------------------------------------------------
		return getDatatypeFactory().newXMLGregorianCalendar( time ).toGregorianCalendar().getTime();
	} //--------------------------------------------------------

	/**
	 * Formats a time in milliseconds as an xsd:dateTime in UTC.
	 */
	public static String formatXmlTime( long time )
	{ // ------------------------------------------------------------
		GregorianCalendar calendar = new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
		calendar.setTimeInMillis( time );
		return getDatatypeFactory().newXMLGregorianCalendar( calendar ).toXMLFormat();
	} //--------------------------------------------------------

	private static DatatypeFactory getDatatypeFactory()
	{ // ------------------------------------------------------------
		try
		{
			return DatatypeFactory.newInstance();
		}
		catch( Exception ex )
		{
			throw new IllegalStateException( ex.getMessage() );
		}
	} //--------------------------------------------------------
}
