package MITI.util.text;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A catalog of text literals. Its localized texts come from the resource bundle named by its
 * document id, keyed by the literals' ids; where there is none, the built-in texts stay.
 */
public abstract class TextLiteralsCollection
{
	protected abstract String getDocumentId();

	protected abstract void listAllTextLiterals( Map literals );

	public void loadLocalizations()
	{ // ------------------------------------------------------------
		ResourceBundle bundle;
		try
		{
			bundle = ResourceBundle.getBundle( getDocumentId() );
		}
		catch( MissingResourceException ex )
		{ //No localization for this locale
			return;
		}
		Map literals = new HashMap();
		listAllTextLiterals( literals );
		for( Iterator it = literals.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry entry = (Map.Entry) it.next();
			if( bundle.containsKey( (String) entry.getKey() ) )
				( (MessageLiteral) entry.getValue() ).setText( bundle.getString( (String) entry.getKey() ) );
		}
	} //--------------------------------------------------------
}
