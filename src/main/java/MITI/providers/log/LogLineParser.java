/*
 * A SAX handler that fills one LogEvent from one log line holding a single XML element. The
 * element's attributes supply code, level, stack trace and timestamp, and its character data
 * becomes the event text. A timestamp below zero or past the fixed upper bound is logged as
 * WRONG_EVENT_TIMESTAMP and replaced with the current time.
 */
package MITI.providers.log;

import MITI.messages.LogServiceProvider.LOGS;
import MITI.util.XmlUtil;
import MITI.util.log.LogEvent;
import MITI.util.text.MessageLiteral;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LogLineParser
	extends DefaultHandler
{
	/**
	 * Upper bound for accepted event times, computed once when the class is loaded.
	 */
	private static final long MAX_LOG_EVENT_TIMESTAMP = XmlUtil.parseXmlTime( "2050-01-01T00:00:00Z" ).getTime();
	private LogEvent event;

	//====================================================================
	public LogLineParser( LogEvent event )
	{ // ------------------------------------------------------------
		this.event = event;
	} //--------------------------------------------------------

	/**
	 * Runs on every element start, so if a line held nested elements, each one would overwrite the
	 * fields set by the one before.
	 */
	public void startElement( String uri, String localName, String name, Attributes attributes )
		throws SAXException
	{ // ------------------------------------------------------------
		event.setCode( attributes.getValue( LogServiceProvider.ATTR_CODE ) );
		event.setLevel( MessageLiteral.parseLevel( attributes.getValue( LogServiceProvider.ATTR_TYPE ) ) );
		event.setStackTrace( attributes.getValue( LogServiceProvider.ATTR_STACK_TRACE ) );
		event.setTime( XmlUtil.parseXmlTime( attributes.getValue( LogServiceProvider.ATTR_TIMESTAMP ) ).getTime() );
		// Rejects times before the epoch (negative) and past the bound, and logs the raw attribute
		// text so the bad value can be seen.
		if( event.getTime() < 0 || event.getTime() > MAX_LOG_EVENT_TIMESTAMP )
		{
			LOGS.WRONG_EVENT_TIMESTAMP.log( attributes.getValue( LogServiceProvider.ATTR_TIMESTAMP ) );
			event.setTime( System.currentTimeMillis() );
		}
	} //--------------------------------------------------------

	/**
	 * SAX may deliver the text in several chunks, so each chunk is appended to what the event
	 * already holds, and empty chunks are skipped.
	 */
	public void characters( char cbuf[], int start, int len ) 
		throws SAXException
	{ // ------------------------------------------------------------
		if( len <= 0 )
			return;
		String text = new String( cbuf, start, len );
		String curText = event.getText();
		event.setText( curText == null ? text : ( new StringBuffer( curText ).append( text ).toString() ) );
	} // ----------------------------------------------------------------
}
