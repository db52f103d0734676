package browser.parser;

import app.cache.entry.CacheEntry;
import app.cache.entry.CacheEntry2;
import app.cache.firefox.FirefoxParseTask;
import app.cache.firefox.FirefoxCacheFinder;
import app.cache.ie.InternetExplorerParser;
import app.browser.ie.IeCacheFinder;
import app.cache.explorer.InternetExplorerParseTask;
import app.cache.explorer.paths.InternetExplorerCacheFinder;
import com.surfrecon.common.Platform;
import com.surfrecon.core.ScanListener;
import com.surfrecon.events.Event;
import com.surfrecon.events.EventDispatcher;
import com.surfrecon.events.EventListener;
import com.surfrecon.scanner.events.FLStopScanEvent;
import com.surfrecon.storage.CacheWriter;
import com.surfrecon.storage.CacheWriterFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Manages the scheduling of all parser implementations.
 * <br/><br/>
 */
public class ParserManager implements EventListener {

	/** Our logger. */
	private final Logger log = Logger.getLogger(ParserManager.class.getName());
	
	/** List of Safari cache locations. */
	protected Set<CacheLocation> safariLocations;

	/** List of Firefox cache locations. */
	protected Set<CacheLocation> firefoxLocations;

	/** List of Internet Explorer cache locations. */
	protected Set<CacheLocation> ieLocations;
	
	/** The one and only instance of this class. */
	private static ParserManager instance;

	/** The unique ID sequence. */
	private static int idCounter = 1000;

	/** Lets us know if an event has been received indicating we should quit. */
	private volatile boolean shouldQuit = false;

	/** Our listener. */
	private ScanListener listener;
	
	/** The writer of the current browser session. */
	protected CacheWriter cacheWriter;
	
	/** The ID of the current browser session. */
	protected int sessionId;
	
	/**
	 * Private constructor to create default instances of browser cache paths.
	 */
	private ParserManager() {
		this.safariLocations = new HashSet<CacheLocation>();
		this.firefoxLocations = new HashSet<CacheLocation>(); 
		this.ieLocations = new HashSet<CacheLocation>();  
		
		// Paths are collected for every operating system value, not only the running one. The sets
		// remove duplicates by CacheLocation equality.
		OsCachePaths safariFinder = new InternetExplorerCacheFinder();
		OsCachePaths ffFinder = new FirefoxCacheFinder();
		OsCachePaths ieFinder = new IeCacheFinder();

		EventDispatcher.getInstance().addListener("FLStopScanEvent", this);
		
		// The case rule comes from the current platform and is fixed into each stored location.
		boolean caseSensitive = Platform.isCaseSensitive();
		for (Platform.OperatingSystem type : Platform.OperatingSystem.values()) {
			List<String> subList;
			if ((subList = safariFinder.getPathsFor(type)) != null) {
				for (String path : subList)
					this.safariLocations.add(new CacheLocation(path, caseSensitive));
			}
			if ((subList = ffFinder.getPathsFor(type)) != null) {
				for (String path : subList)
					this.firefoxLocations.add(new CacheLocation(path, caseSensitive));
			}
			// For this finder, the per-system paths go through expandPaths before they are stored.
			if ((subList = ieFinder.expandPaths(ieFinder.getPathsFor(type))) != null) {
				for (String path : subList)
					this.ieLocations.add(new CacheLocation(path, caseSensitive));
			}
		}
	}
	
	/**
	 * @return 	the one and only <code>ParserManager</code> instance
	 */
	public static ParserManager getInstance() {
		// Created lazily on the first call. The constructor registers for stop events, so that
		// happens only once.
		if (instance == null) {
			instance = new ParserManager();
		}
		return instance;
	}

	/**
	 * Starts the parser chain.
	 * 
	 * @param listener	<code>ScanListener</code> instance
	 * @param resultListener	receives the parse results
	 */
	public void startParsing(ScanListener listener, ParseListener<CacheEntry> resultListener) {
		List<ParseTask<CacheEntry>> parsers = new ArrayList<ParseTask<CacheEntry>>();
		// Each session takes a new ID, which also keys the cache writer created in
		// ParserChain.start.
		this.sessionId = nextId();
		this.setListener(listener);
		// Cleared so that a stop from an earlier session does not end this one.
		this.shouldQuit = false;

		// Parsers are queued in this fixed order and run one after another. A group with no known
		// locations gets no parser.
		if (!Platform.skipSafariParsing()) {
			if (this.safariLocations.size() != 0) {
				Iterator<CacheLocation> it = this.safariLocations.iterator();
				List<String> locs = new ArrayList<String>();
				while (it.hasNext()) 
					locs.add(it.next().getPath());
				parsers.add(new InternetExplorerParseTask(sessionId, locs));
			}
		}

		if (this.firefoxLocations.size() != 0) {
			Iterator<CacheLocation> it = this.firefoxLocations.iterator();
			List<String> locs = new ArrayList<String>();
			while (it.hasNext()) 
				locs.add(it.next().getPath());
			parsers.add(new FirefoxParseTask(sessionId, locs));
		}
		if (this.ieLocations.size() != 0) {
			Iterator<CacheLocation> it = this.ieLocations.iterator();
			List<String> locs = new ArrayList<String>();
			while (it.hasNext()) 
				locs.add(it.next().getPath());
			parsers.add(new InternetExplorerParser(sessionId, locs));
		}

		if (this.log.isDebugEnabled()) {
			this.log.debug("Browser parsers scheduled: ");
			for (ParseTask<CacheEntry> f : parsers) {
				this.log.debug(f.getName());
			}
		}

		// Returns once the first parser thread has started. The rest are started from the chain's
		// onFinished callbacks.
		new ParserChain(parsers, resultListener).start();
	}

	/**
	 * @return a monotonically increasing sequence of ID numbers
	 */
	private int nextId() {
		// Shared with createParser, so session IDs and single-path task IDs come from one
		// sequence. The first ID handed out is 1001.
		return ++idCounter;
	}
	
	/**
	 * Create a parser for a single path.
	 * @param path	a known cache location
	 * @return		the parser for that location, or null if the path is not known
	 */
	public ParseTask<CacheEntry> createParser(String path) {
		PausableParseTask result = null;
		// Lookup uses the current platform's case rule. The first matching set wins, so a path
		// held in several sets gets the first parser tested here.
		if (safariLocations.contains(new CacheLocation(path))) {
			result = new InternetExplorerParseTask(nextId(), path);
		}
		else if (firefoxLocations.contains(new CacheLocation(path))) {
			result = new FirefoxParseTask(nextId(), path);
		}
		else if (ieLocations.contains(new CacheLocation(path))) {
			result = new InternetExplorerParser(nextId(), path);
		}
		return result;
	}
	
	/**
	 * A cache location that is compared with or without case, depending on
	 * the file system.
	 */
	static class CacheLocation  {
		protected String path;
		/**
		 * The uppercase copy keeps hashCode consistent with equalsIgnoreCase for case-insensitive
		 * locations; for example, "/Tmp" and "/TMP" hash alike.
		 */
		protected String upperPath; // internal field for hashCodes and compares
		protected boolean caseSensitive;
		
		public CacheLocation(String path) {
			this.setPath(path);
			caseSensitive = Platform.isCaseSensitive();
		}

		public CacheLocation(String path, boolean caseSensitive) {
			this.setPath(path);
			this.caseSensitive = caseSensitive;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
			// A null path throws NullPointerException, so every location holds a non-null path.
			this.upperPath = path.toUpperCase();
		}

		@Override
		public boolean equals(Object other) {
			if (other instanceof CacheLocation) {
				if (this.caseSensitive) return this.getPath().equals(((CacheLocation) other).getPath());
				else return this.getPath().equalsIgnoreCase(((CacheLocation) other).getPath());
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			if (caseSensitive) return path.hashCode();
			else return upperPath.hashCode();
		}
	}

	/**
	 * Start one parser, wait until it is done, and then start the next. 
	 */
	class ParserChain implements ParseListener<CacheEntry>
	{
		private List<ParseTask<CacheEntry>> parsers;
		private ParseListener<CacheEntry> listener;
		private Iterator<ParseTask<CacheEntry>> i;
		
		public ParserChain(List<ParseTask<CacheEntry>> parsers, ParseListener<CacheEntry> resultListener) {
			this.parsers = parsers;
			this.listener = resultListener;
			// The chain listens to every parser before any of them starts, so no result or finish
			// is missed.
			for (ParseTask<CacheEntry> f : parsers)
				f.addListener(this);
		}
		
		public void start() {
			if (log.isDebugEnabled()) {
				Iterator<CacheLocation> sl = safariLocations.iterator();
				if (sl.hasNext()) log.debug("================== Safari cache locations ==================");
				while (sl.hasNext()) log.debug(sl.next().getPath());
	
				Iterator<CacheLocation> fi = firefoxLocations.iterator();
				if (fi.hasNext()) log.debug("================== Firefox cache locations ==================");
				while (fi.hasNext()) log.debug(fi.next().getPath());
	
				Iterator<CacheLocation> ii = ieLocations.iterator();
				if (ii.hasNext()) log.debug("================== InternetExplorer cache locations ==================");
				while (ii.hasNext()) log.debug(ii.next().getPath());
			}

			// With no parsers, nothing starts and no writer is created; the listener hears at once
			// that the scan is finished.
			i = parsers.iterator();
			if (i.hasNext()) {
				cacheWriter = CacheWriterFactory.create(sessionId);
				ParseTask<CacheEntry> f = i.next();
				if (log.isDebugEnabled()) log.debug("Starting " + f.getName() + " browser parser.");
				cacheWriter.startBrowser(f.getName());
				// Each parser runs on its own thread, named after the parser. The next one starts
				// only from onFinished.
				new Thread(f, f.getName()).start();
			}
			else listener.onFinished();
		}
		
		public void onFinished() {	
			// This runs on the finished parser's thread. After a stop, the remaining parsers are
			// skipped and the writer is finished and closed.
			if (!shouldQuit && i.hasNext()) {
				ParseTask<CacheEntry> f = i.next();
				if (log.isDebugEnabled()) log.debug("Starting " + f.getName() + " browser parser.");
				cacheWriter.startBrowser(f.getName());
				new Thread(f, f.getName()).start();
			}
			else {
				if (log.isDebugEnabled()) log.debug("Completed browser parsing.  shouldQuit = " + shouldQuit);
				cacheWriter.finish();
				cacheWriter.close();
				listener.onFinished();
			}
		}
		
		public void onResult(CacheEntry result) {
			// Only CacheEntry2 results are written, but every result is still forwarded to the
			// listener.
			if (result instanceof CacheEntry2) {
				cacheWriter.write((CacheEntry2) result);
			}
			listener.onResult(result);
		}
	}

	public void processEvent(Event event) {
		if (event instanceof FLStopScanEvent) {
			// The running parser is not interrupted here. The chain ends once the current parser
			// reports finished.
			this.shouldQuit = true;
			if (getListener() != null) {
				getListener().onScanStopped();
			}
		}
	}

	/**
	 * @return the listener
	 */
	public ScanListener getListener() {
		return listener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(ScanListener listener) {
		this.listener = listener;
	}
}
