package a.b.c;

// A rect given in design coordinates (designW x designH, portrait), scaled to the machine's screen:
// each axis by its own factor (SCALETYPE_ALLSCALE).
class MachineRect
{
	private final float _XScale;
	private final float _YScale;
	private DesignRect _Rect;

	/**
	 * height comes before width. In landscape the design axes swap.
	 */
	public MachineRect(SCALETYPE type, boolean landscape, int height, int width, int designH, int designW)
	{
		// Design 480x800 on a landscape 1280x720 screen gives xscale 1280/800 = 1.6 and yscale
		// 720/480 = 1.5.
		_XScale = (float) width / (landscape ? designH : designW);
		_YScale = (float) height / (landscape ? designW : designH);
	}

	public void setDesignRect(DesignRect rect)
	{
		this._Rect = rect;
	}

	public float xscale()
	{
		return _XScale;
	}

	public float yscale()
	{
		return _YScale;
	}

	/**
	 * setDesignRect must have been called before any size or edge getter.
	 */
	public float width()
	{
		return _Rect._Width * _XScale;
	}

	public float height()
	{
		return _Rect._Height * _YScale;
	}

	public float x1()
	{
		return (_Rect._Middle._X - _Rect._Width / 2) * _XScale;
	}

	public float x2()
	{
		return (_Rect._Middle._X + _Rect._Width / 2) * _XScale;
	}

	public float y2()
	{
		return (_Rect._Middle._Y + _Rect._Height / 2) * _YScale;
	}
}
