/*
 * Stores a parameter's id, type name and description as given, e.g. "0", "String", ""; the shown
 * code reads none back.
 */
package MITI.util.text;

/**
 * Describes one parameter of a text literal.
 */
public class TextLiteralParameter
{
	private String id;
	private String type;
	private String description;

	public TextLiteralParameter( String id, String type, String description )
	{ // ------------------------------------------------------------
		this.id = id;
		this.type = type;
		this.description = description;
	} //--------------------------------------------------------
}
