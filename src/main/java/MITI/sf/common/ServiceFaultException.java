package MITI.sf.common;

/**
 * Raised by a service provider; the host turns it into a fault for the caller.
 */
public class ServiceFaultException
	extends Exception
{
	public ServiceFaultException( String message )
	{ // ------------------------------------------------------------
		super( message );
	} //--------------------------------------------------------

	public ServiceFaultException( String message, Throwable cause )
	{ // ------------------------------------------------------------
		super( message, cause );
	} //--------------------------------------------------------
}
