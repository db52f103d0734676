package browser.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A simple abstract class that maps to the common drudgery of thread handling
 * and event response code that is inherent to the parser subsystem.
 */
public abstract class ParseTask<T> implements Runnable {
	
	/** A list of the results for this task. */
	protected List<T> results = new ArrayList<T>();
	
	/** Our listeners for callback events. */
	protected List<ParseListener<T>> listeners = 
		new CopyOnWriteArrayList<ParseListener<T>>();

	/** The list of cache file paths for a parser instance. */
	protected List<String> paths;
	
/*
 * Abstract Methods
 */

	/**
	 * @return	the display name of this parser
	 */
	public abstract String getName();
	
/*
 * Public Methods
 */

	/**
	 * @param paths the paths to set
	 */
	public void setPaths(List<String> paths) {
		this.paths = paths;
	}


	/**
	 * @return the paths
	 */
	public List<String> getPaths() {
		return paths;
	}


	/**
	 * Add a listener.
	 * @param listener  a <code>ParseListener</code>
	 */
	public void addListener(ParseListener<T> listener) {
		// The copy-on-write list lets listeners be added or removed during a notification. A
		// running iteration sees the list as it was when it began.
		listeners.add(listener);
	}

	/**
	 * Remove a listener.
	 * @param listener  the listener to remove
	 */
	public void removeListener(ParseListener<T>listener) {
		listeners.remove(listener);
	}
	
	/** 
	 * Notify the listeners that we have a result.
	 */
	public void notifyResult(T result) {
		Iterator<ParseListener<T>> i = listeners.iterator();
		while (i.hasNext()) {
			// Listeners run on the caller's thread, in the order they were added.
			i.next().onResult(result);
		}
	}
	
	/** 
	 * Notify the listeners that we are done.  
	 */
	public void notifyFinished() {
		Iterator<ParseListener<T>> i = listeners.iterator();
		while (i.hasNext()) {
			i.next().onFinished();
		}
	}

}
