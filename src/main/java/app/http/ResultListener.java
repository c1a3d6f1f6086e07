package app.http;

/**
 * This is a listener that is called back when the ImageDownloader do
 * downloading.
 */
public interface ResultListener {
	
	public void onResult(int statusCode, long progress, String path, ImageDownloader.ImageCallbackAdapter callbackAdapter);
	
}
