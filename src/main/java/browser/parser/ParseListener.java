package browser.parser;

/**
 * A simple event listener for the parsing process.
 */
public interface ParseListener<T> {

	/**
	 * Called by the parser chain.
	 * @param result  the result of the parse operation
	 */
	void onResult(T result);

	/**
	 * Called by the parser chain when parsing has finished.
	 */
	void onFinished();
	
}
