/*
 * Holds a rect's centre point in design units, for MachineRect.
 */
package a.b.c;

class MiddlePoint
{
	final float _X;
	final float _Y;

	public MiddlePoint(float x, float y)
	{
		this._X = x;
		this._Y = y;
	}
}
