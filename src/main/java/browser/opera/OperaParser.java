package browser.opera;

import browser.parser.PausableParseTask;

/**
 * Parser task for the Opera browser.
 */
public class OperaParser extends PausableParseTask {

	/**
	 * Constructor.
	 */
	public OperaParser(int id) {
		// The parent constructor subscribes every instance to stop and pause events, including
		// instances that are never run.
		super(id);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		// Reset the stopped and blocked state of this parser.
		reset();
		
	}

	/* (non-Javadoc)
	 * @see browser.parser.ParseTask#getName()
	 */
	@Override
	public String getName() {
		return "Opera";
	}

}
