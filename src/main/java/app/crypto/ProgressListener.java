/*
 * Callback receiving one integer progress value per call.
 */
package app.crypto;

public interface ProgressListener
{
	void onProgress(int current);
}
