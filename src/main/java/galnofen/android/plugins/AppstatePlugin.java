/*
 * Keeps per-owner name/value app state with limits and server backup and restore. setState puts
 * each write into an in-memory cache marked dirty, and getState reads through that cache, loading
 * misses from the SQLite helper. saveChanges writes one owner's dirty entries in a single database
 * transaction and then marks them clean. Backups are queued by owner so only the queue head has an
 * API call in flight; handleNextBackup advances the queue. The size limits come from envars and
 * are re-read on load and update, and a restore in progress blocks backups.
 */
package galnofen.android.plugins;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateException;
import galnofen.android.appstate.AppStateTimeoutException;
import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
import galnofen.android.appstate.impl.AppStateStatusCallback;
import galnofen.android.appstate.impl.GetAppStateApiHandler;
import galnofen.android.appstate.impl.Key;
import galnofen.android.appstate.impl.SetAppStateApiHandler;
import galnofen.android.appstate.impl.ValueHolder;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.core.services.AESEncryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload=true, version="1.0")
public class AppstatePlugin extends BaseSystemPlugin implements galnofen.android.core.plugin.interfaces.Plugin, EnvarsLifecycleCallback, SystemPlugin, AppStateStatusCallback{

	private final static Logger log = new Logger(AppstatePlugin.class);
	
	/**
	 * Envars shape is {"limits": {"rowCount", "nameSize", "valueSize"}}, matching what
	 * getDefaultEnvars builds.
	 */
	private static final String KEY_LIMITS = "limits";
	private static final String KEY_ROW_COUNT = "rowCount";
	private static final String KEY_NAME_SIZE = "nameSize";
	private static final String KEY_VALUE_SIZE = "valueSize";
	
	private static final int defaultRowCount = 1000;
	private static final int defaultNameSize = 50;
	private static final int defaultValueSize = 250;
	/**
	 * Each timed lock attempt waits up to this many seconds before a timeout exception is thrown.
	 */
	private static final long lockTimeoutSeconds = 3;

	/**
	 * Static, so the limits are shared by every instance and overwritten by whichever instance
	 * last ran updateSettings.
	 */
	private static int rowCountLimit;
	private static int nameSizeLimit;
	private static int valueSizeLimit;

	private AppStateSQLiteOpenHelper openHelper;

	/**
	 * Guards reads and writes of the cache as a whole, so multi-step cache operations stay
	 * consistent even though the map itself is concurrent.
	 */
	private ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();
	private ReentrantReadWriteLock.ReadLock rlock = rwlock.readLock();
	private ReentrantReadWriteLock.WriteLock wlock = rwlock.writeLock();
	
	// this lock is to ensure there is only 1 transaction at any time
	private ReentrantLock slock = new ReentrantLock();  

	/**
	 * A holder whose value is null records a pending removal, and dirty marks a change not yet
	 * saved to the database.
	 */
	private ConcurrentHashMap<Key, ValueHolder> cache = new ConcurrentHashMap<Key, ValueHolder>();

	private SetAppStateApiHandler setAppStateApiHandler;

	private GetAppStateApiHandler getAppStateApiHandler;

	private AESEncryptor encryptor;

	/**
	 * FIFO of owners waiting for backup; the head entry is the backup currently running.
	 */
	private CopyOnWriteArrayList<String> backupActions = new CopyOnWriteArrayList<String>();

	private AtomicBoolean isRestoring =  new AtomicBoolean(false);
	
	@Override
	public void init() {
		// Order matters: the encryptor must exist before the helper and both handlers that take
		// it, and the limits are read last. Any failure is only logged, leaving later fields null.
		try {
			this.encryptor = new AESEncryptor(getGalnofenContext().getApiKey());
			openHelper = new AppStateSQLiteOpenHelper(getGalnofenContext().getContext(), encryptor);
			setAppStateApiHandler = new SetAppStateApiHandler(getCallbackCenter(), openHelper, encryptor);
			getGalnofenServices().getApiHandlerRegistry().registerApiHandler(setAppStateApiHandler);
			getAppStateApiHandler = new GetAppStateApiHandler(getCallbackCenter(), getGalnofenServices().getHandler(), openHelper, getGalnofenServices().getApiManager(), cache, encryptor);
			getGalnofenServices().getApiHandlerRegistry().registerApiHandler(getAppStateApiHandler);
			updateSettings();
		} catch (Exception e) {
			log.d(e);
		}
	}

	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		JSONObject defaultEnvars = new JSONObject();
		JSONObject limits = new JSONObject();
		limits.put(KEY_ROW_COUNT, defaultRowCount);
		limits.put(KEY_NAME_SIZE, defaultNameSize);
		limits.put(KEY_VALUE_SIZE,defaultValueSize);
		defaultEnvars.put(KEY_LIMITS, limits);
		return defaultEnvars;
	}
	
	public void removeState(String owner, String name) throws TimeoutException, AppStateException{
		removeState(new Key(owner, name));
	}
	
	/**
	 * Removal is a write of null, which getNames and containsName then treat as absent.
	 */
	private void removeState(Key key) throws TimeoutException, AppStateException{
		this.setState(key, null);
	}
	
	public void setState(String owner, String name, String value) throws TimeoutException, AppStateException{
		this.setState(new Key(owner, name), value);
	}
	
	private void setState(Key key, String value) throws TimeoutException, AppStateException{
		try {
			// The value length is checked for every write, while name length and row count are
			// checked only for names not yet present.
			if (key.name == null)
				throw new AppStateException("name cannot be null");
			if (value != null && value.length() > valueSizeLimit)
				throw new AppStateException("size of value cannot be longer than " +valueSizeLimit) ;
				
			// Counts names from the database plus the cache, so unsaved additions count toward the
			// limit. With rowCountLimit 1000 and 1000 names, adding a new name fails while
			// overwriting an existing one succeeds.
			Iterator<String> iterator = getNames(key.owner);
			int count = 0;
			while(iterator.hasNext()){count++;iterator.next();}
			if (!containsName(key.owner,key.name)){
				// Removing a name that does not exist changes nothing.
				if (value == null)
					return;
				if (key.name.length() > nameSizeLimit)
					throw new AppStateException("size of name cannot be longer than " +nameSizeLimit) ;
				if (value != null && count >= rowCountLimit)
					throw new AppStateException("appstate record has reach the limit " +rowCountLimit) ;
			}
			// The limit checks above take their own locks, so they run before, and separately
			// from, this write lock.
			if (!wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS))
				throw new TimeoutException("Unable to lock for writing");
			log.d("set wlock locked");
			try {
				ValueHolder cachedValue = new ValueHolder(value, this.encryptor, false);
				// Dirty makes saveChanges pick the entry up; a new holder replaces any earlier one
				// for the key.
				cachedValue.dirty=true;
				cache.put(key, cachedValue);
			}
			finally 
			{
				wlock.unlock();
				log.d("set wlock unlocked");
			}
		} catch (InterruptedException e) {
			log.d("set wlock unable to lock for writing");
			throw new TimeoutException("Unable to lock for writing");
		}
	}
	
	public String getState(String owner, String name) throws TimeoutException, AppStateException{
		return this.getState(new Key(owner,name));
	}
	
	/**
	 * Returns null both for an unknown name and for a pending removal.
	 */
	public String getState(Key key) throws TimeoutException{
		ValueHolder vh = getStateVH(key);
		return vh!=null?vh.getValue():null;
	}
	
	private ValueHolder getStateVH(Key key) throws TimeoutException{
		try {
			ValueHolder result = null;
			if (rlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
				//try reading from cache
				log.d("getStateVH rlock locked");
				try {
					result = cache.get(key);
					//try reading from appstate database
					if (result==null){
						// A read lock cannot be upgraded to a write lock, so it is released first;
						// taking the write lock while holding it would deadlock.
						rlock.unlock();
						log.d("getStateVH rlock unlocked");
						//now force check and write the cache
						if (!wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS))
							throw new TimeoutException("Unable to lock for writing");
						log.d("getStateVH wlock locked");
						try{
							// Checked again because another thread may have loaded the key between
							// releasing the read lock and getting the write lock.
							result = cache.get(key);
							if (result==null){
								String value = openHelper.getAppStateByKey(key);
								// Names missing from the database are not cached, so every lookup
								// of them queries the database again.
								if(value!=null){
									result = new ValueHolder(value, this.encryptor, true);
									cache.put(key, result);
								}
							}
						}
						finally 
						{
							// Taking the read lock before releasing the write lock downgrades the
							// lock, so the outer finally always has a read lock to release.
							rlock.lock();
							log.d("getStateVH rlock locked");
							wlock.unlock();
							log.d("getStateVH wlock unlocked");
						}
					}
				} finally {
					// If the write lock attempt timed out, the read lock was already released;
					// this check avoids unlocking a lock this thread does not hold.
					if (rwlock.getReadHoldCount() > 0) {
						rlock.unlock();
						log.d("getStateVH rlock unlocked");
					}
				}
			} else {
				throw new TimeoutException("Unable to lock for reading");
			}
			return result;
		} catch (InterruptedException e) {
			log.d("getStateVH rlock unable to lock for reading");
			throw new TimeoutException("Unable to lock for reading");			
		}
	}
	
	public Iterator<String> getNames(String owner) throws AppStateException{
		owner = getOwner(owner);
		// The cache overrides the database: a cached non-null value adds its name and a cached
		// null removes it.
		HashSet<String> dbNames = openHelper.getAppStateNames(owner);
		for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
			if (entry.getKey().owner.equals(owner)) {
				if (entry.getValue().getValue() != null)
					dbNames.add(entry.getKey().name);
				else
					dbNames.remove(entry.getKey().name);
			}
		}	
		return dbNames.iterator();
	}
	
	public boolean containsName(String owner, String name) throws TimeoutException, AppStateException{
		ValueHolder vh = getStateVH(new Key(owner, name));
		return vh != null && vh.getValue() != null;
	}
	
	/**
	 * Runs in three phases so the cache write lock is not held during the database transaction.
	 */
	public void saveChanges(String owner) throws AppStateException{
		owner = getOwner(owner);
		
		HashMap<Key, ValueHolder> editBuffer = new HashMap<Key, ValueHolder>();
		try {
			//<<phase 1 copy dirty values for editing
			if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
				log.d("save wlock locked");
				try {
					for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
						Key key = entry.getKey();
						ValueHolder value = entry.getValue();
						if (owner.equals(key.owner) && value.dirty) {
							// The holders themselves are buffered, so clearing their dirty flag in
							// phase 3 also clears it in the cache. A holder replaced by setState
							// meanwhile stays dirty for the next save.
							editBuffer.put(key, entry.getValue());
						}
					}
				} finally {
					wlock.unlock();
					log.d("save wlock unlocked");
				}
			} else {
				throw new AppStateTimeoutException("Unable to lock for writing");
			}
		} catch (InterruptedException e) {
			log.d("save wlock unable to lock for writing");
			throw new AppStateTimeoutException("Unable to lock for writing");
		}
		
		boolean txSuccessful = false;
		try {
			//>>phase 2 execute transaction in db
			if (slock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
				log.d("save slock locked");
				try {
					// An early return still runs the finally that releases the save lock.
					if (editBuffer.size() <= 0)
						return;
					txSuccessful = openHelper.save(owner, editBuffer);
				} finally {
					slock.unlock();
					log.d("save slock unlocked");
				}
			}
		} catch (InterruptedException e) {
			log.d("save slock unable to lock for writing");
			throw new AppStateTimeoutException("Unable to lock for writing");
		}
		
		if (!txSuccessful)
			throw new AppStateException("Fail to save appstate in database");
		
		//phase 3 mark the saved values as clean
		wlock.lock();
		log.d("save wlock locked");
		try {
			for (Map.Entry<Key, ValueHolder> entry : editBuffer.entrySet()) { 
				entry.getValue().dirty=false;
			}
			editBuffer.clear();
		} finally {
			wlock.unlock();
			log.d("save wlock unlocked");
		}
	}
	
	/**
	 * Synchronized with handleNextBackup so queue changes and the decision to start a call do not
	 * interleave.
	 */
	public synchronized void backupChanges(String owner) throws AppStateException{
		JSONObject journals = openHelper.getJournals(owner);
		backupActions.add(owner);
		log.d("backupActions: "+backupActions.toString());

		// Only starts the call when this owner is the sole queue entry; otherwise it waits, and
		// handleNextBackup fetches its journals again when its turn comes.
		if (backupActions.size() == 1)
			try {
				executeBackupApi(owner, journals);
			} catch (AppStateException e) {
				// Removes the entry just added, because the queue held only this owner.
				backupActions.remove(owner);
				throw e;
			}
	}
	
	/**
	 * Request body: optional owner, appState.data holding the journals, and appChecksum. On a JSON
	 * or API error the failure goes to the owner, default and system channels and the queue moves
	 * on; a restore in progress throws without moving the queue.
	 */
	public void executeBackupApi(String owner, JSONObject journals) throws AppStateException {
		if(isRestoring())
			throw new AppStateException("AppState restore in progess");
		try {
			JSONObject appstate = new JSONObject();
			if (owner!=null && owner.length()>0)
				appstate.put("owner", owner);
			appstate.put("appState", new JSONObject(){{put("data", journals);}});
			appstate.put("appChecksum", openHelper.getLastBackupChecksum(owner));
			getGalnofenServices().getApiManager().execute("setAppState", appstate);
		} catch (JSONException e) {
			log.d(e);
			getCallback(owner).onAppStateBackupFail(owner, new AppStateException(e));
			handleNextBackup();
		} catch (ApiException e) {
			log.d(e);
			getCallback(owner).onAppStateBackupFail(owner, new AppStateException(e));
			handleNextBackup();
		}
	}	
	
	public void restore(String owner) throws AppStateException{
		try {
			// A null owner throws AppStateException here, and that exception is not caught below.
			owner = getOwner(owner);
			JSONObject json = new JSONObject();
			if (owner != null && owner.trim().length() > 0)
				json.put("owner", owner);
			json.put("appChecksum", openHelper.getCurrentAppstateChecksum(owner));
			getGalnofenServices().getApiManager().execute("getAppState", json);
		} catch (ApiException e) {
			log.d(e);
			getCallback(owner).onAppStateRestoreFail(owner, new AppStateException(e));
		} catch (JSONException e) {
			log.d(e);
			getCallback(owner).onAppStateRestoreFail(owner, new AppStateException(e));
		}
	}
	
	/**
	 * Dropping dirty entries makes the next read reload the saved value from the database. If the
	 * lock times out, the method returns with nothing removed.
	 */
	private void undo(String owner) throws TimeoutException, AppStateException{
		try {
			if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
				owner = getOwner(owner);
				for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
					if (entry.getKey().owner.equals(owner) && entry.getValue().dirty) {
						// Removing entries while iterating is allowed because ConcurrentHashMap
						// iterators are weakly consistent.
						cache.remove(entry.getKey());
					}
				}
			}
		} catch (InterruptedException e) {
			log.d("clearChanges unable to lock for writing");
			throw new TimeoutException("Unable to lock for writing");
		} finally {
			if (wlock.isHeldByCurrentThread()) {
				wlock.unlock();
				log.d("clearChanges wlock unlocked");
			}
		}		
	}
	
	private void undoAll() throws TimeoutException{
		try {
			if (wlock.tryLock(lockTimeoutSeconds, TimeUnit.SECONDS)) {
				for (Map.Entry<Key, ValueHolder> entry : cache.entrySet()) {
					if (entry.getValue().dirty) {
						cache.remove(entry.getKey());
					}
				}
			}
		} catch (InterruptedException e) {
			log.d("clearChanges unable to lock for writing");
			throw new TimeoutException("Unable to lock for writing");
		} finally {
			if (wlock.isHeldByCurrentThread()) {
				wlock.unlock();
				log.d("clearChanges wlock unlocked");
			}
		}		
	}

	/**
	 * Channels are the given names in order, then the default and system channels; one owner gives
	 * an array of 3.
	 */
	private AppStateCallback getCallback(String... channel) {
		Channel[] channels = new Channel[channel.length+2];
		int i=0;
		for (; i<channel.length; i++) {
			channels[i]=getCallbackCenter().getChannel(channel[i]);
		}
		channels[i++]=getCallbackCenter().getChannelManager().getDefaultChannel();
		channels[i++]=getCallbackCenter().getChannelManager().getSystemChannel();
		return (AppStateCallback)getCallbackCenter().getCallback(AppStateCallback.class, channels);
	}
	
	/**
	 * Trims the owner, so " app " and "app" refer to the same owner.
	 */
	private String getOwner(String owner) throws AppStateException{
		if(owner==null)
			throw new AppStateException("missing owner");
		return owner.trim();
	}
	
	private void updateSettings(){
		// Each limit falls back to its default constant via asInt.
		rowCountLimit =JsonHelper.traverse(getEnvars(), KEY_LIMITS, KEY_ROW_COUNT).asInt(defaultRowCount);
		nameSizeLimit =JsonHelper.traverse(getEnvars(), KEY_LIMITS, KEY_NAME_SIZE).asInt(defaultNameSize);
		valueSizeLimit =JsonHelper.traverse(getEnvars(), KEY_LIMITS, KEY_VALUE_SIZE).asInt(defaultValueSize);
	}
	
	@Override
	public void onEnvarsUpdate() {
		updateSettings();
	}

	@Override
	public void onEnvarsLoaded() {
		updateSettings();
	}

	public boolean isRestoring() {
		return isRestoring.get();
	}

	@Override
	public void onRestoreStart() {
		isRestoring.set(true);
	}

	@Override
	public void onRestoreFinish() {
		isRestoring.set(false);
	}

	@Override
	public synchronized void handleNextBackup() {
		// The head entry is the finished backup, so it is removed before the next owner starts.
		if (backupActions.size()>0 ){
			backupActions.remove(0);
		log.d("backupActions finsihed: "+backupActions.toString());
			String nextOwner = null;				
			try {
				if(backupActions.size()>0){
					nextOwner = backupActions.get(0);
					JSONObject journals = openHelper.getJournals(nextOwner);
					executeBackupApi(nextOwner, journals);
				}
			} catch (Exception e) {
				log.d(new AppStateException(e));
				getCallback(nextOwner).onAppStateBackupFail(nextOwner, new AppStateException(e));
				handleNextBackup();
			} 
		}
	}
	
}
