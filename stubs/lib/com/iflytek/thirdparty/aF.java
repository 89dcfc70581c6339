// Plain stand-in for iFlytek's internal class aF (com.iflytek.thirdparty), for running under
// Robolectric: no speech service is reached. It keeps the last text and value that its callback
// aI relayed to it.
package com.iflytek.thirdparty;

class aF {
	/** The last text relayed through aI, null before the first callback. */
	private String lastText = null;
	/** The last value relayed through aI. */
	private int lastValue = 0;

	private void a(String text, int value) {
		this.lastText = text;
		this.lastValue = value;
	}

	// The accessor that aI calls to reach the private callback above.
	static void access$5100(aF owner, String text, int value) {
		owner.a(text, value);
	}
}
