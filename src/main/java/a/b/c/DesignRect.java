/*
 * Holds a rect's size and centre in design units, which MachineRect reads.
 */
package a.b.c;

class DesignRect
{
	final float _Width;
	final float _Height;
	final MiddlePoint _Middle;

	public DesignRect(float width, float height, MiddlePoint middle)
	{
		this._Width = width;
		this._Height = height;
		this._Middle = middle;
	}
}
