/*
 * Polled by WaitThread: ShouldWait, then callback or printTimeOut.
 */
package a.b.c;

interface Wait4
{
	boolean ShouldWait();
	void callback();
	void printTimeOut();
}
