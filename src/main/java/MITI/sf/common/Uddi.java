package MITI.sf.common;

/**
 * Where the services are: the URL of a service named "x" is the system property "miti.uddi.x".
 */
public class Uddi
{
	public static final String PROPERTY_PREFIX = "miti.uddi.";

	/**
	 * Returns null when no such service is known.
	 */
	public static String getServiceProviderUrl( String name )
	{ // ------------------------------------------------------------
		return System.getProperty( PROPERTY_PREFIX + name );
	} //--------------------------------------------------------
}
