/*
 * Declares the framework's own messages as static literals and registers them by id, so that the
 * base catalog can replace their texts with localized ones. Each message kind is a nested subclass
 * of MessageLiteral that forms its global code by joining PREFIX and the id with '_', and puts
 * that code in brackets before the text; the one-parameter kind fills "{0}" first. The static
 * block sits after the literal fields because static initializers run in textual order, so both
 * literals exist by the time listAllTextLiterals hands them to loadLocalizations.
 */
package MITI.messages.SfCommon;

import MITI.util.text.MessageLiteral;
import MITI.util.text.PossibleCause;
import MITI.util.text.TextLiteralParameter;
import MITI.util.text.TextLiteralsCollection;

import java.util.Map;

/**
 * Message catalog of the service framework, in the form of LOGS. The global codes carry the
 * "SFCM_" prefix.
 */
public class SFCM extends TextLiteralsCollection
{
	/**
	 * Joined to each id by '_', so id "1" becomes the global code "SFCM_1".
	 */
	public static final String PREFIX = "SFCM";
	/**
	 * Names the resource bundle that loadLocalizations looks up for translated texts.
	 */
	protected String getDocumentId()
	{
		return "SfCommon";
	}
	// ===================================================================
	public static class MessageInstance extends MessageLiteral
	{
		public MessageInstance( String id, String name, String text, TextLiteralParameter[] params, String level, PossibleCause[] causes )
		{ // ---------------------------------------------------------
			super( id, name, text, params, level, causes );
		} // -----------------------------------------------------
		public String getGlobalCode()
		{ // ---------------------------------------------------------
			// The base class returns the bare id; the 20 is only the buffer's starting capacity.
			return new StringBuffer( 20 ).append( PREFIX ).append( '_' ).append( super.getGlobalCode() ).toString();
		} // -----------------------------------------------------
		public final String getMessage()
		{ // ---------------------------------------------------------
			// Reads the text through getText, so the result uses a localized text once one is
			// loaded, e.g. "[SFCM_1] The service provider isn't initialized.".
			return new StringBuffer( 100 ).append( '[' ).append( getGlobalCode() ).append( "] " ).append( getText() ).toString();
		} // -----------------------------------------------------
	}
	// =================================================================================

	// ---------------------------------------------------------------------------------
	public static final MessageInstance SERVICE_ISNT_INITIALIZED = new MessageInstance(
		/*IDENTIFIER*/"1",
		/*NAME*/      "SERVICE_ISNT_INITIALIZED",
		/*TEXT*/      "The service provider isn't initialized.",
		//Parameters
		null, 
		//Log level
		/*LEVEL*/"ERROR",
		//Possible Causes
		null
	);
	// ---------------------------------------------------------------------------------

	// =================================================================================
	public static class MessageInstance_String extends MessageLiteral
	{
		public MessageInstance_String( String id, String name, String text, TextLiteralParameter[] params, String level, PossibleCause[] causes )
		{ // ---------------------------------------------------------
			super( id, name, text, params, level, causes );
		} // -----------------------------------------------------
		public String getGlobalCode()
		{ // ---------------------------------------------------------
			return new StringBuffer( 20 ).append( PREFIX ).append( '_' ).append( super.getGlobalCode() ).toString();
		} // -----------------------------------------------------
		public final String getMessage( String param0 )
		{ // ---------------------------------------------------------
			// Gets an array sized to the declared parameters, here one, so index 0 is the only
			// valid slot.
			Object parameters = prapareForParameters();
			setParameterValue( parameters, 0, param0 );
			// For UNKNOWN_SERVICE with "PurgeRequest" this gives "[SFCM_2] Unknown service:
			// PurgeRequest"; a null param shows as "null".
			return new StringBuffer( 100 ).append( '[' ).append( getGlobalCode() ).append( "] " ).append( createParametrizedText( parameters ) ).toString();
		} // -----------------------------------------------------
	}
	// =================================================================================

	// ---------------------------------------------------------------------------------
	public static final MessageInstance_String UNKNOWN_SERVICE = new MessageInstance_String(
		/*IDENTIFIER*/"2",
		/*NAME*/      "UNKNOWN_SERVICE",
		/*TEXT*/      "Unknown service: {0}",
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

	protected void listAllTextLiterals( Map literals )
	{ // ---------------------------------------------------------
		// Keys are the ids "1" and "2", so the bundle's keys must be these ids, not the names.
		literals.put( SERVICE_ISNT_INITIALIZED.getId(), SERVICE_ISNT_INITIALIZED );
		literals.put( UNKNOWN_SERVICE.getId(), UNKNOWN_SERVICE );
	} // -----------------------------------------------------
	static
	{
		// Runs once, when the class is first loaded; with no bundle for the locale the built-in
		// English texts stay.
		new SFCM().loadLocalizations();
	}
}
