/*
 * Holds one process-wide integer status in a lazily created singleton; the status stays at -1
 * until setStatus is called.
 */
package com.wellera;

public class StatusHolder {

	public static StatusHolder instance;

	public int status;

	public static StatusHolder getInstance() {
		if (instance == null) {
			instance = new StatusHolder();
		}
		return instance;
	}

	private StatusHolder() {
		status = -1;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
