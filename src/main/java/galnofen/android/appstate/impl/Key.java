/*
 * Identifies a stored entry by an owner and a name; both are trimmed on construction, so equality
 * and hashing ignore surrounding whitespace.
 */
package galnofen.android.appstate.impl;

import galnofen.android.appstate.AppStateException;

public class Key {

	public String owner;
	public String name;

	public Key(String owner, String name) throws AppStateException {
		if (owner == null)
			throw new AppStateException("missing owner");
		if (name == null)
			throw new AppStateException("missing name");

		// Trimming here means " user" and "user" produce equal keys with equal hash codes.
		this.owner = owner.trim();
		this.name = name.trim();
	}

	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if (other == null)
			return false;
		if (other == this)
			return true;
		if (other instanceof Key) {
			Key otherKey = (Key) other;
			result = owner.equals(otherKey.owner) && name.equals(otherKey.name);
		}
		return result;
	}

	@Override
	public int hashCode() {
		int hash = 17;
		int multi = 37;

		// Uses the 17/37 multiply-and-add scheme over the same two fields that equals compares.
		hash = hash * multi + owner.hashCode();
		hash = hash * multi + name.hashCode();
		return hash;
	}
}
