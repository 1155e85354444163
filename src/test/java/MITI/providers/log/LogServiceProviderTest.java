/*
 * Drives LogServiceProvider in process through LogServiceExample.call, building each request with
 * XmlUtil in the log namespace and reading the first element of the response Body. Each test
 * starts a provider with at most one parameter; tearDown stops it and clears the configuration
 * service's URL, so neither the cleaner thread nor that property carries over to the next test.
 * The tests cover where the log folder comes from, creating, reading and deleting log files, the
 * faults for bad requests, the background cleaner and how catalog messages are formatted and
 * logged.
 */
package MITI.providers.log;

import static org.junit.Assert.*;

import MITI.messages.LogServiceProvider.LOGS;
import MITI.sf.common.ServiceFaultException;
import MITI.sf.common.ServiceProviderEnvironment;
import MITI.sf.common.Uddi;
import MITI.sf.configuration.ConfigurationServiceStub;
import MITI.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpServer;

public class LogServiceProviderTest
{
	/**
	 * Gives each test a fresh folder that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Tests that restart the provider replace this field, so tearDown stops the latest one.
	 */
	private LogServiceProvider provider = new LogServiceProvider();

	@After
	public void tearDown()
	{
		provider.deinit();
		System.clearProperty( Uddi.PROPERTY_PREFIX + "configuration" );
	}

	private void start( String name, String value )
		throws ServiceFaultException
	{
		Properties parameters = new Properties();
		// A null name starts the provider with no parameters at all.
		if( name != null )
			parameters.setProperty( name, value );
		provider.init( new ServiceProviderEnvironment( parameters ) );
	}

	private Element call( String action, String[] attrs )
		throws Exception
	{
		// Returns the response element itself, e.g. CreateLogFileResponse, not the Body.
		return XmlUtil.getFirstElement( XmlUtil.getSoapBody( LogServiceExample.call( provider, XmlUtil.generateSoapMessageWithBody( XmlUtil.NS_LOG, action, attrs ) ) ) );
	}

	private String fault( String action, String[] attrs )
		throws Exception
	{
		try
		{
			call( action, attrs );
			// fail throws AssertionError, which the catch below lets pass; the return only
			// satisfies the compiler.
			fail( "no fault" );
			return null;
		}
		catch( ServiceFaultException ex )
		{
			return ex.getMessage();
		}
	}

	private File createLogFile()
		throws Exception
	{
		// The filePath attribute is the full path of the new file inside the log folder.
		return new File( call( "CreateLogFileRequest", new String[]{ "prefix", "run" } ).getAttribute( "filePath" ) );
	}

	@Test
	public void logDirComesFromParametersInOrder()
		throws Exception
	{
		File dir = tmp.newFolder();
		start( "miti.log.dir", dir.getPath() );
		// miti.log.dir places the files in its logService subfolder.
		assertEquals( new File( dir, "logService" ), createLogFile().getParentFile() );
		provider.deinit();

		provider = new LogServiceProvider();
		start( "catalina.home", dir.getPath() );
		// catalina.home places them in logs/logService below it.
		assertEquals( new File( dir, "logs/logService" ), createLogFile().getParentFile() );
		provider.deinit();

		provider = new LogServiceProvider();
		try
		{
			// With neither parameter, init fails with LOGS_1, and calls after that fault with
			// SFCM_1.
			start( null, null );
			fail( "started without a log folder" );
		}
		catch( ServiceFaultException ex )
		{
			assertEquals( "[LOGS_1] Cannot detect location of the log directory.", ex.getMessage() );
		}
		assertEquals( "[SFCM_1] The service provider isn't initialized.", fault( "CreateLogFileRequest", null ) );
	}

	@Test
	public void logDirComesFromConfigurationServiceFirst()
		throws Exception
	{
		File dir = tmp.newFolder();
		// Port 0 lets the system choose a free port; the stub serves the listed configuration
		// keys.
		HttpServer server = ConfigurationServiceStub.start( 0, new String[]{ "Log=" + dir + "/cfg", "Home=" + dir + "/home" } );
		System.setProperty( Uddi.PROPERTY_PREFIX + "configuration", "http://localhost:" + server.getAddress().getPort() + "/" );
		start( "miti.log.dir", dir.getPath() );
		// The service's Log key wins over the miti.log.dir parameter.
		assertEquals( new File( dir, "cfg/logService" ), createLogFile().getParentFile() );
		provider.deinit();
		server.stop( 0 );

		server = ConfigurationServiceStub.start( 0, new String[]{ "Home=" + dir + "/home" } );
		System.setProperty( Uddi.PROPERTY_PREFIX + "configuration", "http://localhost:" + server.getAddress().getPort() + "/" );
		provider = new LogServiceProvider();
		start( "miti.log.dir", dir.getPath() );
		// Without Log, the Home key gives home/log/logService.
		assertEquals( new File( dir, "home/log/logService" ), createLogFile().getParentFile() );
		server.stop( 0 );
	}

	@Test
	public void createsAnEmptyFileThatItsHandleNames()
		throws Exception
	{
		start( "miti.log.dir", tmp.getRoot().getPath() );
		// A prefix with a path part still yields a file inside logService whose name starts with
		// "run".
		Element response = call( "CreateLogFileRequest", new String[]{ "prefix", "../run" } );
		assertEquals( "CreateLogFileResponse", response.getLocalName() );
		File file = new File( response.getAttribute( "filePath" ) );
		assertEquals( 0, file.length() );
		assertTrue( file.getName().startsWith( "run" ) );
		// The handle is the file's path relative to the logService folder.
		assertEquals( file, new File( new File( tmp.getRoot(), "logService" ), response.getAttribute( "fileHandle" ) ) );
		// A missing or short prefix gets "log" appended.
		assertTrue( new File( call( "CreateLogFileRequest", null ).getAttribute( "filePath" ) ).getName().startsWith( "log" ) );
		assertTrue( new File( call( "CreateLogFileRequest", new String[]{ "prefix", "ab" } ).getAttribute( "filePath" ) ).getName().startsWith( "ablog" ) );
	}

	@Test
	public void getsTheLinesOfAWindow()
		throws Exception
	{
		start( "miti.log.dir", tmp.getRoot().getPath() );
		File file = createLogFile();
		FileOutputStream out = new FileOutputStream( file );
		// Six lines: an INFO event, an ERROR event with code and stack trace, a blank line, plain
		// text, an event dated in the future and plain text.
		out.write( ( "<Message type=\"INFO\" timestamp=\"2026-01-01T00:00:00Z\">skipped</Message>\n"
			+ "<Message type=\"ERROR\" timestamp=\"2026-01-02T03:04:05Z\" code=\"X_1\" stackTrace=\"at x\">first &amp; second</Message>\n"
			+ "\n"
			+ "plain text\n"
			+ "<Message type=\"WARNING\" timestamp=\"2060-01-01T00:00:00Z\">late</Message>\n"
			+ "last\n" ).getBytes( "utf-8" ) );
		out.close();
		// A handle with a leading "/" is accepted too.
		String handle = "/" + file.getName();

		Element response = call( "GetLogLinesRequest", new String[]{ "fileHandle", handle, "startLine", "1", "maxLines", "3" } );
		assertEquals( "true", response.getAttribute( "hasMoreLines" ) );
		Element message = XmlUtil.getFirstElement( response, XmlUtil.NS_COMMON, "Message" );
		assertEquals( "ERROR", message.getAttribute( "type" ) );
		// The timestamp is written back with milliseconds.
		assertEquals( "2026-01-02T03:04:05.000Z", message.getAttribute( "timestamp" ) );
		assertEquals( "X_1", message.getAttribute( "code" ) );
		assertEquals( "at x", message.getAttribute( "stackTrace" ) );
		// The XML entity in the file arrives decoded.
		assertEquals( "first & second", XmlUtil.getElementValue( message ) );

		message = (Element) message.getNextSibling();
		assertEquals( "plain text", XmlUtil.getElementValue( message ) );
		// A line that isn't a Message element becomes a Message with its text and no code.
		assertFalse( message.hasAttribute( "code" ) );

		message = (Element) message.getNextSibling();
		assertEquals( "late", XmlUtil.getElementValue( message ) );
		long time = XmlUtil.parseXmlTime( message.getAttribute( "timestamp" ) ).getTime();
		// The future timestamp is expected to be replaced by about the current time, within one
		// minute.
		assertTrue( Math.abs( System.currentTimeMillis() - time ) < 60000 );
		assertNull( message.getNextSibling() );

		// Without maxLines the window reaches the end of the file, so only "last" comes back and
		// hasMoreLines is false.
		response = call( "GetLogLinesRequest", new String[]{ "fileHandle", handle, "startLine", "4" } );
		assertEquals( "false", response.getAttribute( "hasMoreLines" ) );
		assertEquals( "last", XmlUtil.getElementValue( XmlUtil.getFirstElement( response ) ) );
	}

	@Test
	public void deletesAFileAndAFileAlreadyGone()
		throws Exception
	{
		start( "miti.log.dir", tmp.getRoot().getPath() );
		File file = createLogFile();
		String[] request = new String[]{ "fileHandle", file.getName() };
		assertEquals( "DeleteLogFileResponse", call( "DeleteLogFileRequest", request ).getLocalName() );
		assertFalse( file.exists() );
		// Deleting a file that is already gone still answers DeleteLogFileResponse, not a fault.
		assertEquals( "DeleteLogFileResponse", call( "DeleteLogFileRequest", request ).getLocalName() );
	}

	@Test
	public void faultsForWrongHandlesMissingFilesAndUnknownServices()
		throws Exception
	{
		start( "miti.log.dir", tmp.getRoot().getPath() );
		tmp.newFile( "outside.log" );
		// A handle leading outside logService faults even though the target file exists.
		assertEquals( "[LOGS_4] Wrong log handle: /../outside.log", fault( "DeleteLogFileRequest", new String[]{ "fileHandle", "/../outside.log" } ) );
		assertEquals( "[LOGS_4] Wrong log handle: ", fault( "GetLogLinesRequest", new String[]{ "fileHandle", "" } ) );
		assertEquals( "[LOGS_3] Cannot find log file: gone.log", fault( "GetLogLinesRequest", new String[]{ "fileHandle", "gone.log" } ) );
		// An element name the provider doesn't know is an SFCM fault, not a LOGS one.
		assertEquals( "[SFCM_2] Unknown service: PurgeRequest", fault( "PurgeRequest", null ) );
	}

	@Test
	public void cleanerDeletesFilesOlderThanADayUntilStopped()
		throws Exception
	{
		// This is the folder the provider will use below the temporary root; the file dated two
		// days back should go and the fresh one stay.
		File dir = tmp.newFolder( "logService" );
		File old = new File( dir, "old.log" );
		File recent = new File( dir, "recent.log" );
		assertTrue( old.createNewFile() && recent.createNewFile() );
		old.setLastModified( System.currentTimeMillis() - 2*24*60*60*1000L );
		start( "miti.log.dir", tmp.getRoot().getPath() );
		// Waits at most 100 × 50 ms = 5 s for the cleaner's first pass, which runs when it starts.
		for( int i = 0; i < 100 && old.exists(); ++i )
			Thread.sleep( 50 );
		assertFalse( old.exists() );
		assertTrue( recent.exists() );

		provider.deinit();
		// After deinit the thread named GC_LogServiceProvider is expected to end within the same 5
		// s.
		for( int i = 0; i < 100 && cleanerRuns(); ++i )
			Thread.sleep( 50 );
		assertFalse( cleanerRuns() );
	}

	private static boolean cleanerRuns()
	{
		// Ten spare slots, because threads may start between activeCount and enumerate, and
		// enumerate silently drops any that don't fit.
		Thread[] threads = new Thread[ Thread.activeCount() + 10 ];
		int count = Thread.enumerate( threads );
		for( int i = 0; i < count; ++i )
			if( "GC_LogServiceProvider".equals( threads[i].getName() ) )
				return true;
		return false;
	}

	@Test
	public void messagesFillTheirParameterAndLogThroughTheLogger()
		throws Exception
	{
		assertEquals( "[LOGS_2] Cannot remove log file: a.log", LOGS.CANT_REMOVE_LOG_FILE.getMessage( "a.log" ) );

		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// The logger prints to System.err; the auto-flushing stream is restored in the finally
		// even if log throws.
		System.setErr( new PrintStream( buffer, true ) );
		try
		{
			LOGS.WRONG_EVENT_TIMESTAMP.log( new IllegalStateException( "boom" ), "3000" );
		}
		finally
		{
			System.setErr( err );
		}
		String logged = buffer.toString();
		// The event is expected at DEBUG with code LOGS_5 and the parameter filled in, followed by
		// the exception's stack trace.
		assertTrue( logged, logged.contains( " DEBUG [LOGS_5] Wrong event timestamp: 3000" ) );
		assertTrue( logged, logged.contains( "IllegalStateException: boom" ) );
	}
}
