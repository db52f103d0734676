package browser.parser;

import app.cache.entry.CacheEntry;
import com.surfrecon.events.Event;
import com.surfrecon.events.EventDispatcher;
import com.surfrecon.events.EventListener;
import com.surfrecon.scanner.PauseScanEvent;
import com.surfrecon.scanner.events.FLStopScanEvent;

import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

/**
 * A {@link ParseTask} implementation that has the ability to block/pause 
 * through the setting/clearing of a semaphore gate.  
 * <br/><br/>
 */
public abstract class PausableParseTask extends ParseTask<CacheEntry> implements EventListener {

	/** If the semaphore is blocked. */
	protected volatile boolean blocked;
	
	/** If the stop scan event has been received.  */
	protected volatile boolean stopped;
	
	/** The index of this parser. */
	protected int index;
	
	/** Semaphore used to monitor parse location interruptions. */
	protected volatile Semaphore gate;

	/**
	 * Constructor.
	 */
	public PausableParseTask(int id) {
		setIndex(id);
		reset();
		// Both subscriptions are made per instance, and processEvent handles exactly these two
		// event names.
		EventDispatcher.getInstance().addListener("FLStopScanEvent", this);
		EventDispatcher.getInstance().addListener("PauseScanEvent", this);
	}

	/**
	 * Resets the "stopped" and "blocked" flags of the instance variants.
	 */
	protected void reset() {
		this.stopped = false;
		this.blocked = false;
		this.gate = null;
	}
	
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Creates a semaphore gate with an initial resource allocation of zero.
	 */
	private void createGate() {
		// Zero permits, so the next acquire blocks until openGate releases one.
		this.gate = new Semaphore(0);
	}

	/**
	 * Opens the semaphore gate.
	 */
	public void openGate() {
		// After reset() there is no gate until the next pause event, and nothing waits to be let
		// through.
		Semaphore open = gate;
		if (open != null)
			open.release();
	}
	
	/**
	 * Waits for the gate to be opened.
	 */
	public void waitForGate() throws InterruptedException {
		gate.acquire();
	}
	
	/**
	 * @return the blocked
	 */
	public boolean isBlocked() {
		return blocked;
	}

	/**
	 * @return true if this implementation can parse the cache file.
	 */
	protected boolean canParse() {

		// if stopped, abort scan
		if (stopped) 
			return false;

		// if blocked, wait for gate to be opened
		if (isBlocked()) {
			try {
				// Blocks until a resume or stop event releases the gate. An interrupt ends the
				// wait early and ends the parse, keeping the thread's interrupt status.
				waitForGate();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return false;
			}
		}
		
		// hopefully it didn't just become stopped while waiting
		return !stopped;
	}

	public void processEvent(Event event) {
		if (event instanceof PauseScanEvent) {
			PauseScanEvent pauseEvent = (PauseScanEvent) event;
			if (pauseEvent.isPaused()) {
				// start blocking
				this.createGate();
				this.blocked = true;
			}
			else { 
				// stop blocking
				this.blocked = false;
				// Clearing blocked first means later calls to canParse skip the gate. The single
				// release wakes one waiting parse call.
				this.openGate();
			}
		} 
		else if (event instanceof FLStopScanEvent) {
			// terminate the scan
			this.stopped = true;
			
			// but make sure if we're stopped in when blocked
			// we allow code to run and return
			if (this.blocked) {
				this.openGate();
			}
		}
	}

	/**
	 * Runs parser on each path in turn while canParse allows it, and ends with notifyFinished()
	 * whatever happened.
	 */
	protected void parsePaths(Consumer<String> parser) {
		try {
			for (String path : paths) {
				if (!canParse())
					break;
				parser.accept(path);
			}
		} finally {
			notifyFinished();
		}
	}

	/* (non-Javadoc)
	 * @see browser.parser.ParseTask#notifyResult(java.lang.Object)
	 */
	@Override
	public void notifyResult(CacheEntry entry) {
		// Entries reported after a stop are dropped. While paused, this call blocks the parsing
		// thread itself.
		if (canParse()) 
			super.notifyResult(entry);
	}

	/* (non-Javadoc)
	 * @see browser.parser.ParseTask#notifyFinished()
	 */
	@Override
	public void notifyFinished() {
		// This is not checked by canParse, so listeners still hear of the end after a stop or
		// while paused.
		super.notifyFinished();
	}
	
}
