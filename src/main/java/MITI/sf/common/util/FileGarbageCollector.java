package MITI.sf.common.util;

import java.io.File;

/**
 * Deletes the files in a directory that are older than a maximum age: once when it starts, then
 * every hour, until sstop is called.
 */
public class FileGarbageCollector
	extends Thread
{
	private static final long INTERVAL = 1000*60*60;

	private File dir;
	private long maxAge;
	private volatile boolean stopped = false;

	public FileGarbageCollector( File dir, long maxAge )
	{ // ------------------------------------------------------------
		this.dir = dir;
		this.maxAge = maxAge;
	} //--------------------------------------------------------

	public void run()
	{ // ------------------------------------------------------------
		while( ! stopped )
		{
			File[] files = dir.listFiles();
			long oldest = System.currentTimeMillis() - maxAge;
			for( int i = 0; files != null && i < files.length; ++i )
			{
				if( files[i].isFile() && files[i].lastModified() < oldest )
					files[i].delete();
			}
			try
			{
				sleep( INTERVAL );
			}
			catch( InterruptedException ex )
			{ //sstop wakes the thread up
			}
		}
	} //--------------------------------------------------------

	public void sstop()
	{ // ------------------------------------------------------------
		stopped = true;
		interrupt();
	} //--------------------------------------------------------
}
