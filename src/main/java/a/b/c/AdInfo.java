/*
 * Mutable record of one ad: a type tag fixed at construction, plus a numeric id, image path, link
 * URL and optional apk path. The id starts at 0, the image path and link at empty strings, and the
 * apk path at null.
 */
package a.b.c;

class AdInfo
{
	private int _Id;
	private String _sImagePath;
	private String _sLinkUrl;
	private String _Type;
	private String _sApkPath;
	
	public AdInfo(String type)
    {
		this._Id = 0;
		this._sImagePath = "";
		this._sLinkUrl	 = "";
		this._sApkPath	 = null;
		this._Type = type;
    }
	
	public String getApkPath()
	{
		return _sApkPath;
	}

	public int getId()
	{
		return _Id;
	}

	public String getImagePath() 
	{
		return _sImagePath;
	}

	public String getLinkUrl() 
	{
		return _sLinkUrl;
	}

	public void setApkPath(String mApkPath)
	{
		this._sApkPath = mApkPath;
	}

	public void setId(int mId)
	{
		this._Id = mId;
	}
	
	public void setImagePath(String mImagePath) 
	{
		this._sImagePath = mImagePath;
	}

	public void setLinkUrl(String sLinkUrl) 
	{
		this._sLinkUrl = sLinkUrl;
	}

	public String type()
	{
		return _Type;
	}

};
