package MITI.sf.common;

import org.w3c.dom.Element;

/**
 * A plug-in of the service framework. The host hands it its environment and initializes it with
 * init, passes each request's SOAP Body to executeServiceCall and calls deinit at shutdown.
 */
public abstract class ServiceProvider
{
	private ServiceProviderEnvironment environment = null;

	/**
	 * Keeps the environment, so that getEnvironment returns it while initProvider runs.
	 */
	public final void init( ServiceProviderEnvironment environment )
		throws ServiceFaultException
	{ // ------------------------------------------------------------
		this.environment = environment;
		initProvider( environment );
	} //--------------------------------------------------------

	public ServiceProviderEnvironment getEnvironment()
	{ // ------------------------------------------------------------
		return environment;
	} //--------------------------------------------------------

	public abstract void initProvider( ServiceProviderEnvironment environment )
		throws ServiceFaultException;

	public abstract void deinit();

	/**
	 * message is the request's SOAP Body; the response goes into parentElement, the response's Body.
	 */
	public abstract void executeServiceCall( Element message, Element parentElement, String aUser )
		throws ServiceFaultException;

	protected abstract ServiceProvider getServiceProvider();

	public abstract String getName();
}
