package MITI.util.log;

import MITI.util.XmlUtil;
import MITI.util.text.MessageLiteral;

/**
 * Writes each log event as one line to standard error: time, level, [code] and text, followed by
 * the stack trace when there is one.
 */
public class MIRLogger
{
	private static final MIRLogger logger = new MIRLogger();

	public static MIRLogger getLogger()
	{ // ------------------------------------------------------------
		return logger;
	} //--------------------------------------------------------

	public void log( LogEvent event )
	{ // ------------------------------------------------------------
		StringBuffer line = new StringBuffer( 100 )
			.append( XmlUtil.formatXmlTime( event.getTime() ) ).append( ' ' )
			.append( MessageLiteral.convertLevelToText( event.getLevel() ) )
			.append( " [" ).append( event.getCode() ).append( "] " )
			.append( event.getText() );
		if( event.getStackTrace() != null )
			line.append( System.getProperty( "line.separator" ) ).append( event.getStackTrace() );
		System.err.println( line.toString() );
	} //--------------------------------------------------------
}
