/*
 * Polls a Wait4 every _Interval ms on its own thread. When ShouldWait turns false, callback runs.
 * At _TimeOut ms (20000 unless setTimeOut runs before start) printTimeOut runs instead, and an
 * interrupt ends the thread with neither.
 */
package a.b.c;

class WaitThread extends Thread
{
	private final Wait4 _Target;
	private final int _Interval;
	private int _TimeOut = 20000;

	public WaitThread(Wait4 target, int interval)
	{
		this._Target = target;
		this._Interval = interval;
	}

	public void setTimeOut(int timeOut)
	{
		this._TimeOut = timeOut;
	}

	@Override
	public void run()
	{
		for (int waited = 0; _Target.ShouldWait(); waited += _Interval)
		{
			if (waited >= _TimeOut)
			{
				_Target.printTimeOut();
				return;
			}
			try
			{
				sleep(_Interval);
			} catch (InterruptedException e)
			{
				return;
			}
		}
		_Target.callback();
	}
}
