/*
 * Runs one GetAndSave download on its own thread, dropping its result.
 */
package a.b.c;

class HttpGetAndSaveThread extends Thread
{
	private final GetAndSave _Job;

	public HttpGetAndSaveThread(GetAndSave job)
	{
		this._Job = job;
	}

	@Override
	public void run()
	{
		_Job.save();
	}
}
