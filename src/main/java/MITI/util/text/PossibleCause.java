package MITI.util.text;

/**
 * One possible cause of a message, with the action that cures it.
 */
public class PossibleCause
{
	private String id;
	private String cause;
	private String action;

	public PossibleCause( String id, String cause, String action )
	{ // ------------------------------------------------------------
		this.id = id;
		this.cause = cause;
		this.action = action;
	} //--------------------------------------------------------
}
