/*
 * Holds one catalog message and builds its final text from parameter values. Subclasses call
 * prapareForParameters, then setParameterValue once per index, then createParametrizedText. The
 * level is given as a name and kept as an int from 0 to 4.
 */
package MITI.util.text;

/**
 * A message of a catalog: its id, text (where "{0}", "{1}"... stand for the parameters), level,
 * parameters and possible causes.
 */
public class MessageLiteral
{
	/**
	 * Each constant equals its name's index in LEVEL_NAMES, which parseLevel and
	 * convertLevelToText both rely on.
	 */
	public static final int DEBUG   = 0;
	public static final int INFO    = 1;
	public static final int WARNING = 2;
	public static final int ERROR   = 3;
	public static final int FATAL   = 4;

	private static final String[] LEVEL_NAMES = { "DEBUG", "INFO", "WARNING", "ERROR", "FATAL" };

	private String id;
	private String name;
	private String text;
	private TextLiteralParameter[] params;
	private int level;
	private PossibleCause[] causes;

	public MessageLiteral( String id, String name, String text, TextLiteralParameter[] params, String level, PossibleCause[] causes )
	{ // ------------------------------------------------------------
		this.id = id;
		this.name = name;
		this.text = text;
		this.params = params;
		this.level = parseLevel( level );
		this.causes = causes;
	} //--------------------------------------------------------

	public String getId()
	{
		return id;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Package-private, so only code in this package, such as TextLiteralsCollection when loading
	 * localizations, can replace the text.
	 */
	void setText( String text )
	{
		this.text = text;
	}

	public int getLevel()
	{
		return level;
	}

	public String getGlobalCode()
	{ // ------------------------------------------------------------
		// Subclasses override this to add their catalog prefix.
		return id;
	} //--------------------------------------------------------

	/**
	 * Returns a holder for the values of this literal's parameters.
	 */
	protected Object prapareForParameters()
	{ // ------------------------------------------------------------
		// With null params the array is empty, so a literal without parameters accepts no values.
		return new String[ params == null ? 0 : params.length ];
	} //--------------------------------------------------------

	protected void setParameterValue( Object parameters, int index, String value )
	{ // ------------------------------------------------------------
		( (String[]) parameters )[ index ] = value;
	} //--------------------------------------------------------

	/**
	 * The text with each "{i}" replaced by the value of parameter i.
	 */
	protected String createParametrizedText( Object parameters )
	{ // ------------------------------------------------------------
		// Each index i replaces every "{i}"; a text without the placeholder is returned unchanged.
		String[] values = (String[]) parameters;
		StringBuffer result = new StringBuffer( getText() );
		for( int i = 0; i < values.length; ++i )
		{
			String placeholder = "{" + i + "}";
			// A null value becomes the text "null".
			String value = String.valueOf( values[i] );
			int pos = result.indexOf( placeholder );
			while( pos >= 0 )
			{
				result.replace( pos, pos + placeholder.length(), value );
				// The search resumes after the inserted value, so a value that itself contains
				// "{i}" is not replaced again, e.g. "Unknown service: {0}" with "PurgeRequest"
				// gives "Unknown service: PurgeRequest".
				pos = result.indexOf( placeholder, pos + value.length() );
			}
		}
		return result.toString();
	} //--------------------------------------------------------

	/**
	 * DEBUG, INFO, WARNING, ERROR or FATAL; any other name is INFO.
	 */
	public static int parseLevel( String level )
	{ // ------------------------------------------------------------
		for( int i = 0; i < LEVEL_NAMES.length; ++i )
		{
			// Case-insensitive, so "error" gives 3; a null level matches nothing and becomes INFO.
			if( LEVEL_NAMES[i].equalsIgnoreCase( level ) )
				return i;
		}
		return INFO;
	} //--------------------------------------------------------

	public static String convertLevelToText( int level )
	{ // ------------------------------------------------------------
		// A level outside 0 to 4 prints as "INFO", so logging never fails on a bad code.
		return level >= 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[ level ] : LEVEL_NAMES[ INFO ];
	} //--------------------------------------------------------
}
