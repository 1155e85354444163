/*
 * Pairs the parameters a provider reads during init with one ServiceConsumer, created with the
 * environment and returned by every call to getServiceConsumer.
 */
package MITI.sf.common;

import java.util.Properties;

/**
 * What the host gives a provider: its parameters and a consumer to call other services with.
 */
public class ServiceProviderEnvironment
{
	private Properties parameters;
	private ServiceConsumer serviceConsumer = new ServiceConsumer();

	public ServiceProviderEnvironment( Properties parameters )
	{ // ------------------------------------------------------------
		this.parameters = parameters;
	} //--------------------------------------------------------

	public String getParameter( String name )
	{ // ------------------------------------------------------------
		// Null when the name is absent; a null parameters object makes this throw
		// NullPointerException.
		return parameters.getProperty( name );
	} //--------------------------------------------------------

	public ServiceConsumer getServiceConsumer()
	{ // ------------------------------------------------------------
		return serviceConsumer;
	} //--------------------------------------------------------
}
