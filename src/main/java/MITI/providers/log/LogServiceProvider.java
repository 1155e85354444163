/*
 * A service provider that keeps log files in a logService subdirectory. initProvider works out the
 * base log directory, creates it and starts a FileGarbageCollector on it. executeServiceCall then
 * dispatches create, delete and get-lines requests by the local name of the message's first
 * element. Create returns a handle that is the file's path relative to logDir, and delete and
 * get-lines take that handle back, check it with checkFileHandle and resolve it against logDir.
 * Get-lines parses each non-empty line with LogLineParser and writes the events as Message
 * elements along with a hasMoreLines flag.
 */
package MITI.providers.log;

import MITI.messages.LogServiceProvider.LOGS;
import MITI.messages.SfCommon.SFCM;
import MITI.sf.common.ServiceFaultException;
import MITI.sf.common.ServiceProvider;
import MITI.sf.common.ServiceProviderEnvironment;
import MITI.sf.common.Uddi;
import MITI.sf.common.util.FileGarbageCollector;
import MITI.util.XmlUtil;
import MITI.util.log.LogEvent;
import MITI.util.text.MessageLiteral;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LogServiceProvider
	extends ServiceProvider
{
	public static final String NS_PREFIX = "log";
	public static final String NS_URL  = "http://metaintegration.com/integration/log/5";

	public static final String SERVICE_PROVIDER_NAME = NS_PREFIX; 

	public static final String ATTR_PREFIX        = "prefix";
	public static final String ATTR_FILE_HANDLE   = "fileHandle";
	public static final String ATTR_FILE_PATH     = "filePath";
	public static final String ATTR_START_LINE    = "startLine";
	public static final String ATTR_MAX_LINES     = "maxLines";
	public static final String ATTR_HAS_MORE_LINES = "hasMoreLines";

	/**
	 * Element name for each event written into a GetLogLinesResponse.
	 */
	public static final String ELM_MESSAGE        = "Message";

	/**
	 * The following attribute names are shared with LogLineParser, so the attributes read from a
	 * stored line are the ones written to the response.
	 */
	public static final String ATTR_TYPE        = "type";
	public static final String ATTR_TIMESTAMP   = "timestamp";
	public static final String ATTR_CODE        = "code";
	public static final String ATTR_STACK_TRACE = "stackTrace";
	
	public static final String CREATE_LOG_FILE_REQUEST   = "CreateLogFileRequest";
	public static final String CREATE_LOG_FILE_RESPONSE  = "CreateLogFileResponse";
	public static final String DELETE_LOG_FILE_REQUEST   = "DeleteLogFileRequest";
	public static final String DELETE_LOG_FILE_RESPONSE  = "DeleteLogFileResponse";
	public static final String GET_LOG_LINES_REQUEST     = "GetLogLinesRequest";
	public static final String GET_LOG_LINES_RESPONSE    = "GetLogLinesResponse";

	/**
	 * Environment parameter used for the log directory when the configuration service gives no
	 * directory.
	 */
	public static final String PROPERTY_LOG_DIR = "miti.log.dir";
	/**
	 * Stays null until initProvider succeeds, and executeServiceCall refuses requests while it is
	 * null.
	 */
	private File logDir = null;
	private FileGarbageCollector cleaner = null;

	public void initProvider( ServiceProviderEnvironment environment )
		throws ServiceFaultException
	{
		try
		{
			// Resolution order is configuration Directory/Log, then configuration Directory/Home
			// plus "log", then the miti.log.dir parameter, then catalina.home plus "logs"; an
			// empty string counts as missing at each step.
			String logDirPath = null;
			// The configuration service is queried only when Uddi returns a URL for it; otherwise
			// resolution goes straight to the environment parameters.
			String cfgLocation = Uddi.getServiceProviderUrl( "configuration" );
			if( cfgLocation != null )
			{
				Document cfgReqMessage = XmlUtil.generateSoapMessageWithBody( XmlUtil.NS_LOG, "GetConfigurationOptionsRequest", null );
				Document cfgRespMessage = getEnvironment().getServiceConsumer().callService( cfgLocation, cfgReqMessage, null );
				Element cfgRespMessageBody = XmlUtil.getSoapBody( cfgRespMessage );

				// Takes the first child of the SOAP body (the response element) and then its
				// Directory child in the setup namespace.
				Element cfgOptionsElm = XmlUtil.getFirstElement( XmlUtil.getFirstElement( cfgRespMessageBody ), XmlUtil.NS_SETUP, "Directory" );
				
				if( cfgOptionsElm != null )
				{
					Element elmLogDir = XmlUtil.getFirstElement( cfgOptionsElm, XmlUtil.NS_SETUP, "Log" );
					if( elmLogDir != null )
					{
						logDirPath = XmlUtil.getElementValue( elmLogDir );
					}
					
					if( logDirPath == null || logDirPath.length() == 0 )
					{
						Element elmHomeDir = XmlUtil.getFirstElement( cfgOptionsElm, XmlUtil.NS_SETUP, "Home" );
						if( elmHomeDir != null )
						{
							logDirPath = XmlUtil.getElementValue( elmHomeDir );
							if( logDirPath != null && logDirPath.length() != 0 )
							{
								// For example, Home "/opt/app" gives "/opt/app/log" on a system
								// whose separator is "/".
								logDirPath = ( new StringBuffer( logDirPath ).append( File.separator ).append( "log" ) ).toString();
							}
						}
					}
				}

			}

			if( logDirPath == null || logDirPath.length() == 0 )
			{
				logDirPath = environment.getParameter( PROPERTY_LOG_DIR );
			}
			if( logDirPath == null || logDirPath.length() == 0 )
			{
				String catalinaHome = environment.getParameter( "catalina.home" );
				// Used only when catalina.home is set, giving for example "/srv/tomcat/logs".
				if( catalinaHome != null )
					logDirPath = ( new StringBuffer( catalinaHome ).append( File.separator ).append("logs") ).toString();
			}
			// When every source is missing, the provider cannot start and reports NO_LOG_DIR.
			if( logDirPath == null || logDirPath.length() == 0 )
				throw new ServiceFaultException( LOGS.NO_LOG_DIR.getMessage() );

			// All files live under a logService child of the resolved directory, for example
			// "/opt/app/log/logService".
			logDir = new File( ( new StringBuffer( logDirPath ).append( File.separator ).append( "logService" ) ).toString() );
			// Creates any missing parent directories, and an existing directory is left as it is.
			logDir.mkdirs();
			// The second argument is 1000*60*60*24 = 86,400,000 ms, i.e. 24 hours.
			cleaner = new FileGarbageCollector( logDir, 1000*60*60*24 );
			cleaner.setName( "GC_LogServiceProvider" );
			cleaner.start();
		}
		catch( Exception ex )
		{
			// Exceptions from the steps above are rewrapped with their original message and cause.
			throw new ServiceFaultException( ex.getMessage(), ex );
		}
	}

	public void deinit()
	{ // ------------------------------------------------------------
		// The cleaner exists only if initProvider got far enough to create it.
		if( cleaner != null )
			cleaner.sstop();
	} //--------------------------------------------------------

	public void executeServiceCall( Element message, Element parentElement, String aUser )
		throws ServiceFaultException
	{
		if( logDir == null )
			throw new ServiceFaultException( SFCM.SERVICE_ISNT_INITIALIZED.getMessage() );

		// Only the local name is compared, so the element's namespace plays no part in choosing
		// the action.
		String action = XmlUtil.getFirstElement( message ).getLocalName();
		try
		{
			if( CREATE_LOG_FILE_REQUEST.equals( action ) )
			{
				createLogFile( message, parentElement );
			}
			else if( DELETE_LOG_FILE_REQUEST.equals( action ) )
			{
				deleteLogFile( message, parentElement );
			}
			else if( GET_LOG_LINES_REQUEST.equals( action ) )
			{
				getLogLines( message, parentElement );
			}
			else
				throw new ServiceFaultException( SFCM.UNKNOWN_SERVICE.getMessage( action ) );
		}
		catch( IOException ex )
		{
			// I/O errors from the handlers are turned into service faults that keep the cause.
			throw new ServiceFaultException( ex.getMessage(), ex );
		}
	}

	protected ServiceProvider getServiceProvider()
	{ // ----------------------------------------------------------------
		return this;
	} // --------------------------------------------------------------

	// --------------------------------------------------------------
	public String getName()
	{
		return SERVICE_PROVIDER_NAME;
	}

	//====================================================================
	private void createLogFile( Element message, Element parentElement )
		throws ServiceFaultException,
		       IOException
	{ // ------------------------------------------------------------
		String logFilePrefix = XmlUtil.getSoapBodyMessageAttributeValue( message, LogServiceProvider.ATTR_PREFIX );
		// getName keeps only the last path segment, so "a/b/app" becomes "app" and the new file
		// cannot be placed outside logDir.
		if( logFilePrefix != null )
			logFilePrefix = new File( logFilePrefix ).getName();
		else
			logFilePrefix = "";
		// File.createTempFile needs a prefix of 3 characters or more, so a missing or shorter one
		// gets "log" appended.
		if( logFilePrefix.length() < 3 )
			logFilePrefix = logFilePrefix + "log";
        // createTempFile gives a unique name of the form prefix, generated characters, ".log"
        // inside logDir.
        File logFile = File.createTempFile( logFilePrefix, ".log", logDir );

		// The handle is the absolute path minus logDir's absolute path, so it begins with a
		// separator, for example "/applog123.log", and new File(logDir, handle) resolves it back.
		String logFileHandle = logFile.getAbsolutePath().substring( logDir.getAbsolutePath().length() );
		String logFilePath = logFile.getAbsolutePath();

		XmlUtil.addChildElement( 
			parentElement, 
			XmlUtil.NS_LOG, 
			LogServiceProvider.CREATE_LOG_FILE_RESPONSE, 
			new String[]
			{ 
				LogServiceProvider.ATTR_FILE_HANDLE, logFileHandle,
				LogServiceProvider.ATTR_FILE_PATH, logFilePath
			} );
	} //--------------------------------------------------------

	//====================================================================
	private void deleteLogFile( Element message, Element parentElement )
		throws ServiceFaultException,
		       IOException
	{ // ------------------------------------------------------------
		String logFileHandle = XmlUtil.getSoapBodyMessageAttributeValue( message, LogServiceProvider.ATTR_FILE_HANDLE );
		checkFileHandle( logFileHandle );

		File logFile = new File( logDir, logFileHandle );
		// A file that no longer exists counts as deleted; only a failed delete of an existing file
		// raises CANT_REMOVE_LOG_FILE.
		if( logFile.exists() && ! logFile.delete() )
			throw new ServiceFaultException( LOGS.CANT_REMOVE_LOG_FILE.getMessage( logFileHandle ) );

		// An empty DeleteLogFileResponse signals success.
		XmlUtil.addChildElement( 
			parentElement, 
			XmlUtil.NS_LOG, 
			LogServiceProvider.DELETE_LOG_FILE_RESPONSE, 
			null );
	} //--------------------------------------------------------

	//====================================================================
	private void getLogLines( Element message, Element parentElement )
		throws ServiceFaultException,
		       IOException
	{ // ------------------------------------------------------------
		String fileHandle = XmlUtil.getSoapBodyMessageAttributeValue( message, LogServiceProvider.ATTR_FILE_HANDLE );
		checkFileHandle( fileHandle );

		int startLine = XmlUtil.getInt( XmlUtil.getSoapBodyMessageAttributeValue( message, LogServiceProvider.ATTR_START_LINE ) );
		// A negative start is clamped to 0.
		if( startLine < 0 )
			startLine = 0;
		int maxLines = XmlUtil.getInt( XmlUtil.getSoapBodyMessageAttributeValue( message, LogServiceProvider.ATTR_MAX_LINES ) );
		// A maxLines below 1 falls back to 1000 lines.
		if( maxLines < 1 )
			maxLines = 1000;

		File file = new File( logDir, fileHandle );
		// The handle has already passed checkFileHandle, so this check covers only a file that is
		// absent.
		if( ! file.exists() )
			throw new ServiceFaultException( LOGS.CANT_FIND_LOG_FILE.getMessage( fileHandle ) );

		//Parse the logs
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{ //Log lines never carry a DOCTYPE, so refuse any to keep external entities out
			factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		}
		catch( Exception ex )
		{ //Parser does not support the feature, keep its defaults
		}
		// Lines are decoded as UTF-8, and each one is encoded back to UTF-8 bytes for the SAX
		// parser.
		LineNumberReader reader = new LineNumberReader( new InputStreamReader( new FileInputStream( file ), "utf-8" ) );
		int lineNum;
		int lastLine = startLine + maxLines;
		//Parse log file line by line
		ArrayList events = new ArrayList();
		boolean hasMoreLines;
		try
		{
			for( lineNum = 0; lineNum < lastLine; ++lineNum ) 
			{
				String line = null;
				//Read until to reach next line containing data, but not end of stream
				while( reader.ready() )
				{
					line = reader.readLine();
					if( line != null && line.length() > 0 )
						break;
				}
				if( line == null || line.length() == 0 ) //means stream finished
				{
					break;
				}

				// Lines before startLine are read only to advance the count and produce no event.
				if( lineNum >= startLine )
				{
					LogEvent event = new LogEvent();
					LogLineParser handler = new LogLineParser( event );
					try
					{ //Try to parse XML
						// A new parser is made for each line from the shared factory, so one bad
						// line does not affect the next.
						SAXParser saxParser = factory.newSAXParser();
						saxParser.parse( new ByteArrayInputStream( line.getBytes( "utf-8" ) ), handler );
					}
					catch( Exception ex )
					{ //If exception ocurred duing XML parsing then put plain text to log event, as is
						// The whole raw line becomes the text, and any fields the handler set
						// before the failure are kept.
						event.setText( line );
					}
					events.add( event );
				}
			}
			//We should continue trying to read in order to determine whether there are further log events or not.
			hasMoreLines = reader.ready();
		}
		finally
		{
			// Closing in finally releases the file even when reading throws.
			reader.close();
		}

		// The flag is written as "true" or "false" on the response element.
		Element response = XmlUtil.addChildElement( 
			parentElement, 
			XmlUtil.NS_LOG, 
			LogServiceProvider.GET_LOG_LINES_RESPONSE,
			new String[]{ LogServiceProvider.ATTR_HAS_MORE_LINES, Boolean.toString( hasMoreLines ) } );

		//Fill the response
		for( int i = 0; i < events.size(); ++i )
		{
			// Each event becomes a Message element in the common namespace, with level text,
			// formatted time, code and stack trace as attributes and the event text as its value.
			LogEvent event = (LogEvent) events.get( i );
			Element elmEvent = XmlUtil.addChildElement(
				response,
				XmlUtil.NS_COMMON,
				ELM_MESSAGE,
				new String[] 
				{
					ATTR_TYPE, MessageLiteral.convertLevelToText( event.getLevel() ),
					ATTR_TIMESTAMP, XmlUtil.formatXmlTime( event.getTime() ),
					ATTR_CODE, event.getCode(),
					ATTR_STACK_TRACE, event.getStackTrace()
				}
			);

			XmlUtil.setElementValue( elmEvent, event.getText() );
		}
	} //--------------------------------------------------------

	//====================================================================
	private void checkFileHandle( String fileHandle )
		throws ServiceFaultException
	{ // ------------------------------------------------------------
		// A handle is rejected if it is missing, if it contains "..", if its canonical path does not
		// start with the canonical logDir plus a separator, or if canonicalization fails. The trailing
		// separator keeps a sibling such as "logServiceX" from matching. It also rejects logDir itself.
		boolean insideLogDir = false;
		if( fileHandle != null && fileHandle.indexOf( ".." ) < 0 )
		{
			try
			{
				// Canonical paths resolve "." segments and symbolic links, so the prefix test
				// compares real locations.
				String basePath = logDir.getCanonicalPath();
				// A separator is added only when the path lacks one, as can happen with a root
				// directory.
				if( ! basePath.endsWith( File.separator ) )
					basePath = basePath + File.separator;
				String filePath = new File( logDir, fileHandle ).getCanonicalPath();
				insideLogDir = filePath.startsWith( basePath );
			}
			catch( IOException ex )
			{
				// A handle whose path cannot be canonicalized is treated as outside logDir.
				insideLogDir = false;
			}
		}
		if( ! insideLogDir )
			throw new ServiceFaultException( LOGS.WRONG_LOG_HANDLE.getMessage( fileHandle ) );
	} //--------------------------------------------------------
}
