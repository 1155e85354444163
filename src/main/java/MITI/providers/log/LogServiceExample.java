package MITI.providers.log;

import MITI.sf.common.ServiceConsumer;
import MITI.sf.common.ServiceFaultException;
import MITI.sf.common.ServiceProvider;
import MITI.sf.common.ServiceProviderEnvironment;
import MITI.util.XmlUtil;

import java.io.FileInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * An example of the host's part, which the framework's dispatcher plays otherwise: it starts the
 * log service with the system properties as its parameters, serves each SOAP request file named
 * on the command line and prints the response envelope, or the fault's message, then stops it.
 */
public class LogServiceExample
{
	public static void main( String[] args )
		throws Exception
	{ // ------------------------------------------------------------
		LogServiceProvider provider = new LogServiceProvider();
		try
		{
			provider.init( new ServiceProviderEnvironment( System.getProperties() ) );
			for( int i = 0; i < args.length; ++i )
			{
				InputStream in = new FileInputStream( args[i] );
				Document request = ServiceConsumer.readSoapMessage( in );
				in.close();
				try
				{
					ServiceConsumer.writeSoapMessage( call( provider, request ), System.out );
					System.out.println();
				}
				catch( ServiceFaultException ex )
				{
					System.out.println( ex.getMessage() );
				}
			}
		}
		catch( ServiceFaultException ex )
		{
			System.out.println( ex.getMessage() );
		}
		finally
		{
			provider.deinit();
		}
	} //--------------------------------------------------------

	/**
	 * Hands the request's Body and a new response's Body to the provider and returns the response.
	 */
	public static Document call( ServiceProvider provider, Document request )
		throws Exception
	{ // ------------------------------------------------------------
		Document response = XmlUtil.generateSoapMessageWithBody( null, null, null );
		provider.executeServiceCall( XmlUtil.getSoapBody( request ), XmlUtil.getSoapBody( response ), null );
		return response;
	} //--------------------------------------------------------
}
