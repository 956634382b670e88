package app.crypto;

/**
	Listener for progress and errors during an operation.
**/

public interface TransformListener
{
	/**
		Notify the listener that progress has been made.

		@param pos Position or count.

		@param status_code Current status code.
	**/

	public void reportProgress(long pos, int status_code);

	/**
		Reports an error condition during processing.

		@param status_code Symbolic return code.
		@param description Error description.
	**/

	public void onError(int status_code, String description);
}
