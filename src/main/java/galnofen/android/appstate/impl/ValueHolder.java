/*
 * Stores a value only in encrypted form through an Encryptor and decrypts it on every getValue
 * call; the copy constructor carries over the stored ciphertext, dirty flag and encryptor.
 */
package galnofen.android.appstate.impl;

import galnofen.android.appstate.AppStateException;
import galnofen.android.core.services.Encryptor;

public class ValueHolder {

	public String value;
	public boolean dirty;
	private final Encryptor encryptor;

	public ValueHolder(String value, Encryptor encryptor, boolean encrypted) {
		this.dirty = false;
		this.encryptor = encryptor;
		// A false encrypted flag marks the input as plaintext, so it is encrypted once here;
		// otherwise it is kept as given.
		if (!encrypted) {
			this.value = encryptor.encrypt(value);
		} else {
			this.value = value;
		}

	}

	public ValueHolder(ValueHolder vh) throws AppStateException {
		if (vh == null)
			throw new AppStateException("Cannot clone value");

		this.value = vh.value;
		this.dirty = vh.dirty;
		this.encryptor = vh.encryptor;
	}

	public String getValue() {
		return this.encryptor.decrypt(this.value);
	}

}
