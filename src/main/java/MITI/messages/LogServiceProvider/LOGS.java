/*
 * Defines the log service's message catalog, with each message a static instance holding an id,
 * name, text template, parameter descriptors, level and possible causes. The two nested types
 * differ only in arity: MessageInstance renders fixed text, and MessageInstance_String fills one
 * string into the template first. Both put PREFIX and an underscore before the base class's global
 * code. Their log overloads all funnel into one method that builds a LogEvent from the rendered
 * text, level and code, adds a stack trace when a throwable is given, and passes the event to a
 * logger. listAllTextLiterals registers every instance by id, and a static block calls
 * loadLocalizations once at class initialization.
 */
package MITI.messages.LogServiceProvider;

import MITI.util.log.LogEvent;
import MITI.util.log.MIRLogger;
import MITI.util.text.MessageLiteral;
import MITI.util.text.PossibleCause;
import MITI.util.text.TextLiteralParameter;
import MITI.util.text.TextLiteralsCollection;

import java.util.Map;

public class LOGS extends TextLiteralsCollection
{
	/**
	 * Both message types put this value and an underscore before the base code, so a base code X
	 * is reported as "LOGS_X".
	 */
	public static final String PREFIX = "LOGS";
	/**
	 * Supplies "LogServiceProvider" as the document id to the TextLiteralsCollection base.
	 */
	protected String getDocumentId()
	{
		return "LogServiceProvider";
	}
	// ===================================================================
	public static class MessageInstance extends MessageLiteral
	{
		/**
		 * Passes all six values unchanged to MessageLiteral; params and causes may be null, as
		 * NO_LOG_DIR passes null parameters.
		 */
		public MessageInstance( String id, String name, String text, TextLiteralParameter[] params, String level, PossibleCause[] causes )
		{ // ---------------------------------------------------------
			super( id, name, text, params, level, causes );
		} // -----------------------------------------------------
		public String getGlobalCode()
		{ // ---------------------------------------------------------
			// The capacity of 20 is only the initial buffer size, so a longer code still fits.
			return new StringBuffer( 20 ).append( PREFIX ).append( '_' ).append( super.getGlobalCode() ).toString();
		} // -----------------------------------------------------
		/**
		 * Final, so log and getMessage always render exactly this unparameterized text.
		 */
		public final String toString()
		{ // ---------------------------------------------------------
			return getText();
		} // -----------------------------------------------------
		public final void log( MIRLogger logger, Throwable ex )
		{ // ---------------------------------------------------------
			// The event gets the rendered text, the level and the prefixed global code, and null
			// is passed as the fourth argument.
			LogEvent logEvent =  new LogEvent( toString(), getLevel(), getGlobalCode(), null );
			// A stack trace is attached only when a throwable is supplied, so a null ex gives an
			// event without one.
			if( ex != null )
				logEvent.setStackTrace( ex );
			logger.log( logEvent );
		} // -----------------------------------------------------
		/**
		 * Sends the message to the logger from MIRLogger.getLogger(), with no throwable.
		 */
		public final void log()
		{ // ---------------------------------------------------------
			log( MIRLogger.getLogger(), null );
		} // -----------------------------------------------------
		/**
		 * Sends the message to the given logger, with no throwable.
		 */
		public final void log( MIRLogger logger )
		{ // ---------------------------------------------------------
			log( logger, null );
		} // -----------------------------------------------------
		/**
		 * Sends the message with the throwable's stack trace to the logger from
		 * MIRLogger.getLogger().
		 */
		public final void log( Throwable ex )
		{ // ---------------------------------------------------------
			log( MIRLogger.getLogger(), ex );
		} // -----------------------------------------------------
		/**
		 * Gives "[code] text", which is the form LogServiceProvider puts into its
		 * ServiceFaultException messages, for example when no log directory can be found.
		 */
		public final String getMessage()
		{ // ---------------------------------------------------------
			return new StringBuffer( 100 ).append( '[' ).append( getGlobalCode() ).append( "] " ).append( toString() ).toString();
		} // -----------------------------------------------------
	}
	// =================================================================================

	// ---------------------------------------------------------------------------------
	public static final MessageInstance NO_LOG_DIR = new MessageInstance(
		/*IDENTIFIER*/"1",
		/*NAME*/      "NO_LOG_DIR",
		/*TEXT*/      "Cannot detect location of the log directory.",
		//Parameters
		null, 
		//Log level
		/*LEVEL*/"FATAL",
		//Possible Causes
		new PossibleCause[]
		{
			new PossibleCause( "1", 
                                           "Corrupted configuration.", 
    			                   "Reinstall the product." ), 
		} 
	);
	// ---------------------------------------------------------------------------------

	// =================================================================================
	public static class MessageInstance_String extends MessageLiteral
	{
		/**
		 * Same arguments as MessageInstance; every instance here passes one String parameter
		 * descriptor with id "0".
		 */
		public MessageInstance_String( String id, String name, String text, TextLiteralParameter[] params, String level, PossibleCause[] causes )
		{ // ---------------------------------------------------------
			super( id, name, text, params, level, causes );
		} // -----------------------------------------------------
		public String getGlobalCode()
		{ // ---------------------------------------------------------
			// Same "LOGS_" prefixing as MessageInstance, so codes from both types share one
			// namespace.
			return new StringBuffer( 20 ).append( PREFIX ).append( '_' ).append( super.getGlobalCode() ).toString();
		} // -----------------------------------------------------
		/**
		 * Gets a parameter holder from the base, stores param0 at index 0, and renders the
		 * template, so for "Cannot remove log file: {0}" the argument fills the {0} slot.
		 */
		public final String toString( String param0 )
		{ // ---------------------------------------------------------
			Object parameters = prapareForParameters();
			//Fill parameter with the passed values
			setParameterValue( parameters, 0, param0 );
			return createParametrizedText( parameters );
		} // -----------------------------------------------------
		public final void log( MIRLogger logger, Throwable ex, String param0 )
		{ // ---------------------------------------------------------
			// The parameter is rendered into the text before the event is built, so the logged
			// text and getMessage(param0) show the same substituted value.
			LogEvent logEvent =  new LogEvent( toString( param0 ), getLevel(), getGlobalCode(), null );
			if( ex != null )
				logEvent.setStackTrace( ex );
			logger.log( logEvent );
		} // -----------------------------------------------------
		/**
		 * Logs with the parameter through MIRLogger.getLogger(), with no throwable.
		 */
		public final void log( String param0 )
		{ // ---------------------------------------------------------
			log( MIRLogger.getLogger(), null, param0 );
		} // -----------------------------------------------------
		/**
		 * Logs with the parameter to the given logger, with no throwable.
		 */
		public final void log( MIRLogger logger, String param0 )
		{ // ---------------------------------------------------------
			log( logger, null, param0 );
		} // -----------------------------------------------------
		/**
		 * Logs with the parameter and the throwable's stack trace through MIRLogger.getLogger().
		 */
		public final void log( Throwable ex, String param0 )
		{ // ---------------------------------------------------------
			log( MIRLogger.getLogger(), ex, param0 );
		} // -----------------------------------------------------
		/**
		 * Gives "[code] text" with the parameter filled in; LogServiceProvider uses this for its
		 * file-handle and file-not-found faults.
		 */
		public final String getMessage( String param0 )
		{ // ---------------------------------------------------------
			return new StringBuffer( 100 ).append( '[' ).append( getGlobalCode() ).append( "] " ).append( toString( param0 ) ).toString();
		} // -----------------------------------------------------
	}
	// =================================================================================

	// ---------------------------------------------------------------------------------
	public static final MessageInstance_String CANT_REMOVE_LOG_FILE = new MessageInstance_String(
		/*IDENTIFIER*/"2",
		/*NAME*/      "CANT_REMOVE_LOG_FILE",
		/*TEXT*/      "Cannot remove log file: {0}",
		//Parameters
		new TextLiteralParameter[]
		{
			new TextLiteralParameter( "0", "String", "" ),
		}, 
		//Log level
		/*LEVEL*/"ERROR",
		//Possible Causes
		null
	);
	// ---------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------
	public static final MessageInstance_String CANT_FIND_LOG_FILE = new MessageInstance_String(
		/*IDENTIFIER*/"3",
		/*NAME*/      "CANT_FIND_LOG_FILE",
		/*TEXT*/      "Cannot find log file: {0}",
		//Parameters
		new TextLiteralParameter[]
		{
			new TextLiteralParameter( "0", "String", "" ),
		}, 
		//Log level
		/*LEVEL*/"ERROR",
		//Possible Causes
		null
	);
	// ---------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------
	public static final MessageInstance_String WRONG_LOG_HANDLE = new MessageInstance_String(
		/*IDENTIFIER*/"4",
		/*NAME*/      "WRONG_LOG_HANDLE",
		/*TEXT*/      "Wrong log handle: {0}",
		//Parameters
		new TextLiteralParameter[]
		{
			new TextLiteralParameter( "0", "String", "" ),
		}, 
		//Log level
		/*LEVEL*/"ERROR",
		//Possible Causes
		null
	);
	// ---------------------------------------------------------------------------------

	// ---------------------------------------------------------------------------------
	public static final MessageInstance_String WRONG_EVENT_TIMESTAMP = new MessageInstance_String(
		/*IDENTIFIER*/"5",
		/*NAME*/      "WRONG_EVENT_TIMESTAMP",
		/*TEXT*/      "Wrong event timestamp: {0}",
		//Parameters
		new TextLiteralParameter[]
		{
			new TextLiteralParameter( "0", "String", "" ),
		}, 
		//Log level
		/*LEVEL*/"DEBUG",
		//Possible Causes
		null
	);
	// ---------------------------------------------------------------------------------

	protected void listAllTextLiterals( Map literals )
	{ // ---------------------------------------------------------
		// Every message must be listed here to appear in the map, and ids must stay distinct
		// because Map.put replaces an earlier entry with the same key.
		literals.put( NO_LOG_DIR.getId(), NO_LOG_DIR );
		literals.put( CANT_REMOVE_LOG_FILE.getId(), CANT_REMOVE_LOG_FILE );
		literals.put( CANT_FIND_LOG_FILE.getId(), CANT_FIND_LOG_FILE );
		literals.put( WRONG_LOG_HANDLE.getId(), WRONG_LOG_HANDLE );
		literals.put( WRONG_EVENT_TIMESTAMP.getId(), WRONG_EVENT_TIMESTAMP );
	} // -----------------------------------------------------
	/**
	 * Static initializers run in textual order, so all five message instances are already
	 * constructed when this block runs.
	 */
	static
	{
		new LOGS().loadLocalizations();
	}
}
