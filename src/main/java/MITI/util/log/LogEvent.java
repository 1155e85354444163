/*
 * Carries one log event to MIRLogger.log as a mutable holder; either constructor stamps the
 * current time and setters may overwrite any field.
 */
package MITI.util.log;

import MITI.util.text.MessageLiteral;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One log event: its text, level, global code, time in milliseconds and stack trace. A new event
 * has the current time and the INFO level.
 */
public class LogEvent
{
	private String text = null;
	/**
	 * Holds one of MessageLiteral's level codes, 0 (DEBUG) to 4 (FATAL).
	 */
	private int level = MessageLiteral.INFO;
	private String code = null;
	/**
	 * Field initializers run before either constructor body, so the four-argument constructor also
	 * records the creation time.
	 */
	private long time = System.currentTimeMillis();
	private String stackTrace = null;

	public LogEvent()
	{ // ------------------------------------------------------------
	} //--------------------------------------------------------

	public LogEvent( String text, int level, String code, String stackTrace )
	{ // ------------------------------------------------------------
		this.text = text;
		this.level = level;
		this.code = code;
		this.stackTrace = stackTrace;
	} //--------------------------------------------------------

	public String getText()
	{
		return text;
	}

	public void setText( String text )
	{
		this.text = text;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLevel( int level )
	{
		this.level = level;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode( String code )
	{
		this.code = code;
	}

	public long getTime()
	{
		return time;
	}

	/**
	 * Replaces the creation time, e.g. with the time an event actually happened.
	 */
	public void setTime( long time )
	{
		this.time = time;
	}

	public String getStackTrace()
	{
		return stackTrace;
	}

	public void setStackTrace( String stackTrace )
	{
		this.stackTrace = stackTrace;
	}

	/**
	 * Stores the printed trace as text, including any "Caused by" sections, so the logger needs no
	 * reference to the exception.
	 */
	public void setStackTrace( Throwable ex )
	{ // ------------------------------------------------------------
		StringWriter writer = new StringWriter();
		ex.printStackTrace( new PrintWriter( writer ) );
		this.stackTrace = writer.toString();
	} //--------------------------------------------------------
}
