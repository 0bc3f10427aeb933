package galnofen.android.appstate;

import java.util.Iterator;

import galnofen.android.Galnofen;
import galnofen.android.core.exception.ApplicationNotAuthorizedException;
import galnofen.android.extensions.AppStateModule;
import galnofen.android.util.KeyValidation;
import galnofen.android.util.Logger;

/**
 * Static access to application state stored as key/value pairs, partitioned by owner.<br/>
 * Every call requires Galnofen to be ready and the application to be authorized;
 * any failure is reported as an {@link AppStateException}.
 **/
public class AppState {
	
	public static final String AnonymousOwner = "";
	
	private static final Logger log = new Logger(AppState.class);
	
	/**
	 * Retrieve a value from application state.
	 * @param owner owner field
	 * @param name key for lookup
	 * @return the stored value
	 * @throws AppStateException
	 */
	public static String get(String owner, String name) throws AppStateException {
		try {
			if (!Galnofen.isReady() ||
				!Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}

			return AppStateModule.getModule().get(owner, name);
		} catch (Exception e) {
			throw new AppStateException(e);
		}
	}
	
	/**
	 * Set an application state item.
	 * @param owner owner field
	 * @param name key for item
	 * @param value value to store
	 * @throws AppStateException
	 */
	public static void set(String owner, String name, String value) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			name = KeyValidation.validateReservedNamespace(name);
			if (value == null) throw new AppStateException("value cannot be null");

			if (!Galnofen.isReady() ||
				!Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}

			AppStateModule.getModule().set(owner, name, value);
		} catch (Exception e) {
			throw new AppStateException(e);
		}
	}

	/**
	 * Remove an application state item.
	 * @param owner owner field
	 * @param name key for item
	 * @throws AppStateException
	 */
	public static void unset(String owner, String name) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			name = KeyValidation.validateReservedNamespace(name);
			
			if (!Galnofen.isReady() ||
				!Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}

			AppStateModule.getModule().unset(owner, name);
		} catch (Exception e) {
			throw new AppStateException(e);
		}
	}
	
	/**
	 * Retrieve an iterator of all keys for owner.
	 * @param owner owner field
	 * @return an iterator to the keys
	 * @throws AppStateException
	 */
	public static Iterator<String> getNames(String owner) throws AppStateException {
		try {
			if (!Galnofen.isReady() ||
				!Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}

			return AppStateModule.getModule().getNames(owner);
		} catch (Exception e) {
			throw new AppStateException(e);
		}
	}
		
	/**
	 * Does AppState contain name.
	 * @param owner owner field
	 * @param name key for query
	 * @return true if name exist otherwise false
	 * @throws AppStateException
	 */
	public static boolean containsName(String owner, String name) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			name = KeyValidation.validateReservedNamespace(name);
			
			if (!Galnofen.isReady() ||
				!Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}

			return AppStateModule.getModule().containsName(owner, name);
		} catch (Exception e) {
			throw new AppStateException(e);
		}		
	}
	
	/**
	 * Save all items for the owner.
	 * 
	 * @param owner owner field
	 * @throws AppStateException
	 */
	public static void save(String owner) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			
			if (!Galnofen.isReady() ||
				!Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}

			AppStateModule.getModule().save(owner);
		} catch (Exception e) {
			throw new AppStateException(e);
		}
	}
	
	/**
	 * Back up all items for the owner.
	 * @param owner owner field
	 * @throws AppStateException
	 */
	public synchronized static void backup(String owner) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			
			if (!Galnofen.isReady() ||
				!Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}

			AppStateModule.getModule().backup(owner);
		} catch (Exception e) {
			throw new AppStateException(e);
		}
	}

	/**
	 * Restore the items for the owner.
	 * 
	 * @param owner owner field
	 * @throws AppStateException
	 */
	public static void restore(String owner) throws AppStateException {
		try {
			owner = KeyValidation.validateReservedNamespace(owner);
			
			if (!Galnofen.isReady() ||
				!Galnofen.getInstance().getGalnofenContext().isApplicationAuthorized()) {
				log.e("Application is not Authorized or Galnofen is not ready.");
				throw new ApplicationNotAuthorizedException("Application is not Authorized or Galnofen is not ready.");
			}

			AppStateModule.getModule().restore(owner);
		} catch (Exception e) {
			throw new AppStateException(e);
		}
	}
	
}
