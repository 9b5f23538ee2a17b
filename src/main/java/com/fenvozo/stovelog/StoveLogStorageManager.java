package com.fenvozo.stovelog;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenvozo.stovelog.model.StoveLogData;
import com.fenvozo.stovelog.utils.CollectorLog;
import com.fenvozo.stovelog.utils.StorageUtils;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Storage에 대한 관리를 하는 class.
 *
 */
public class StoveLogStorageManager {
    /**
     * TAG is only used when a stored entry fails to parse in read() or readRemainderQueue(), so parse errors go to
     * StoveLogger rather than CollectorLog.
     */
    private final String TAG = StoveLogStorageManager.class.getSimpleName();

    private Context context;
    private SharedPreferences eventStorage;
    private SharedPreferences remainderStorage;
    private SharedPreferences nextRemainderStorage;

    private Gson gson = new Gson();
    private boolean isSwapped;

    @SuppressWarnings("unused")
    public StoveLogStorageManager(Context context) {
        // With a null context all three stores stay null; every later method checks for that and
        // logs or does nothing, except replaceRemainder, which would throw.
        if (context != null) {
            this.context = context.getApplicationContext();
            // Each store is a separate preferences file keyed by StoveLogData.dateTime, so two
            // logs with the same dateTime overwrite each other and only the last one is kept.
            eventStorage = this.context.getSharedPreferences("Stove_Event_Collector_Event", Context.MODE_PRIVATE);
            remainderStorage = this.context.getSharedPreferences("Stove_Event_Collector_Remainder", Context.MODE_PRIVATE);
            nextRemainderStorage = this.context.getSharedPreferences("Stove_Event_Collector_Next_Remainder", Context.MODE_PRIVATE);
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "StoveLogStorageManager(Context) [Context is null]");
        }
    }

    /**
     * 로그 저장소에 로그를 삽입한다.
     * @param storeLogData
     */
    @SuppressWarnings("unused")
    public synchronized void insertEvent(StoveLogData storeLogData) {
        // MINIMUM_FREE_SPACE is 100 MiB (104857600 bytes); below that the log is dropped, not
        // queued, and only a debug line records it.
        if (StorageUtils.getFreeStorageSize() > StoveLogConstants.MINIMUM_FREE_SPACE) {
            if (eventStorage != null) {
                if (storeLogData != null) {
                    // apply() writes to disk asynchronously, so a crash right after this call can
                    // lose the entry even though the in-memory map already holds it.
                    eventStorage.edit().putString(storeLogData.dateTime, gson.toJson(storeLogData)).apply();
                } else {
                    CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertEvent(StoveLogData) [StoveLogData is null]");
                }
            } else {
                CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertEvent(StoveLogData) [Event Storage is null]");
            }
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL,
                    "insertEvent(StoveLogData) [Cannot insert data not enough free space("
                            + StorageUtils.getFreeStorageSize()
                            + " left)]");
        }
    }

    /**
     * 재전송 로그 저장소에 로그를 삽입한다.
     * @param storeLogData
     */
    public synchronized void insertRemainder(StoveLogData storeLogData) {
        if (StorageUtils.getFreeStorageSize() > StoveLogConstants.MINIMUM_FREE_SPACE) {
            if (remainderStorage != null) {
                if (storeLogData != null) {
                    remainderStorage.edit().putString(storeLogData.dateTime, gson.toJson(storeLogData)).apply();
                } else {
                    CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(StoveLogData) [StoveLogData is null]");
                }
            } else {
                CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(StoveLogData) [Remainder Storage is null]");
            }
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL,
                    "insertRemainder(StoveLogData) [Cannot insert data not enough free space("
                            + StorageUtils.getFreeStorageSize()
                            + " left)]");
        }
    }

    /**
     * 재전송 로그 저장소에 로그를 삽입한다.
     * @param storeLogDataList
     */
    public synchronized void insertRemainder(List<StoveLogData> storeLogDataList) {
        if (StorageUtils.getFreeStorageSize() > StoveLogConstants.MINIMUM_FREE_SPACE) {
            if (remainderStorage != null) {
                if (storeLogDataList != null) {
                    // One editor for the whole list makes the batch a single write; an element
                    // that is null in the list would throw here, since only the list itself is
                    // checked.
                    SharedPreferences.Editor remainderStorageEditor = remainderStorage.edit();
                    for (StoveLogData storeLogData : storeLogDataList) {
                        remainderStorageEditor.putString(storeLogData.dateTime, gson.toJson(storeLogData));
                    }
                    remainderStorageEditor.apply();
                } else {
                    CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(List<StoveLogData>) [StoveLogData is null]");
                }
            } else {
                CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "insertRemainder(List<StoveLogData>) [Remainder Storage is null]");
            }
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL,
                    "insertRemainder(List<StoveLogData>) [Cannot insert data not enough free space("
                            + StorageUtils.getFreeStorageSize()
                            + " left)]");
        }
    }

    /**
     * 로그 저장소에 저장된 로그를 읽어온다.
     * @return List<StoveLogData>
     */
    @SuppressWarnings("unused")
    public List<StoveLogData> readEvent() {
        return read(eventStorage);
    }

    /**
     * 새 재전송 로그 저장소에 저장된 로그를 읽어온다.
     * @return List<StoveLogData>
     */
    public List<StoveLogData> readNextRemainder() {
        return read(nextRemainderStorage);
    }

    /**
     * SharePreference에 저장된 로그를 읽어온다.
     * @param sharedPreferences
     * @return List<StoveLogData>
     */
    private List<StoveLogData> read(SharedPreferences sharedPreferences) {
        List<StoveLogData> result = new ArrayList<>();

        if (sharedPreferences != null) {
            // getAll() reads the cached map, so entries written with apply() are visible here
            // before they reach disk.
            Map<String, ?> storage = sharedPreferences.getAll();
            if (storage != null) {
                // TreeSet orders keys by string comparison, which gives time order only if every
                // dateTime has the same fixed-width format.
                Set<String> keySet = new TreeSet<>(storage.keySet());
                for (String key : keySet) {
                    try {
                        // A value that parses as JSON null yields a null element in the list; a
                        // malformed one is logged and skipped so one bad entry does not block the
                        // rest.
                        result.add(gson.fromJson((String) storage.get(key), StoveLogData.class));
                    } catch (JsonSyntaxException e) {
                        StoveLogger.e(TAG, e.getMessage(), e);
                    }
                } // keyset
            } // storage
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "read(SharedPreferences) [Storage is null]");
        }

        return result;
    }

    /**
     * 재전송 로그 저장소에 저장된 로그를 Queue형태로 읽어온다.
     * @return LinkedBlockingQueue<StoveLogData>
     */
    public LinkedBlockingQueue<StoveLogData> readRemainderQueue() {
        LinkedBlockingQueue<StoveLogData> result = new LinkedBlockingQueue<>();

        if (remainderStorage != null) {
            Map<String, ?> storage = remainderStorage.getAll();
            if (storage != null) {
                Set<String> keySet = new TreeSet<>(storage.keySet());
                for (String key : keySet) {
                    // offer() on an unbounded LinkedBlockingQueue rejects null, so an entry that
                    // parses to null is silently dropped rather than added.
                    try {
                        result.offer(gson.fromJson((String) storage.get(key), StoveLogData.class));
                    } catch (JsonSyntaxException e) {
                        StoveLogger.e(TAG, e.getMessage(), e);
                    }
                } // keyset
            } // storage
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL, "readRemainderQueue(SharedPreferences) [Remainder Storage is null]");
        }

        return result;
    }

    /**
     * 로그 저장소의 값을 전부 삭제한다.
     */
    public synchronized void purgeEvent() {
        if (eventStorage != null) {
            SharedPreferences.Editor eventEditor = eventStorage.edit();
            eventEditor.clear();
            eventEditor.apply();
        }
    }

    /**
     * 재전송 로그 저장소의 값을 전부 삭제한다.
     */
    public synchronized void purgeRemainder() {
        if (remainderStorage != null) {
            SharedPreferences.Editor remainderEditor = remainderStorage.edit();
            remainderEditor.clear();
            remainderEditor.apply();
        }
    }

    /**
     * 새 재전송 로그 저장소의 값을 전부 삭제한다.
     */
    public synchronized void purgeNextRemainder() {
        if (nextRemainderStorage != null) {
            SharedPreferences.Editor nextRemainderEditor = nextRemainderStorage.edit();
            nextRemainderEditor.clear();
            nextRemainderEditor.apply();
        }
    }

    /**
     * 로그 저장소에서 해당 로그를 제거한다.
     * @param storeLogData
     */
    public synchronized void removeEvent(StoveLogData storeLogData) {
        remove(eventStorage, storeLogData);
    }

    /**
     * 재전송 로그 저장소에서 해당 로그를 제거한다.
     * @param storeLogData
     */
    public synchronized void removeRemainder(StoveLogData storeLogData) {
        remove(remainderStorage, storeLogData);
    }

    /**
     * Storage에서 해당 로그를 제거한다.
     * @param sharedPreferences
     * @param storeLogData
     */
    private synchronized void remove(SharedPreferences sharedPreferences, StoveLogData storeLogData) {
        if (sharedPreferences != null) {
            // storeLogData must not be null; only the store is checked.
            sharedPreferences.edit().remove(storeLogData.dateTime).apply();
        }
    }

    /**
     * 재전송 로그 저장소의 내용을 전달된 로그 목록으로 대체한다.
     * @param storeLogDataList
     */
    public synchronized void replaceRemainder(List<StoveLogData> storeLogDataList) {
        if (StorageUtils.getFreeStorageSize() > StoveLogConstants.MINIMUM_FREE_SPACE) {
            if (storeLogDataList != null && !storeLogDataList.isEmpty()) {
                // nextRemainderStorage is not null-checked, so with a null context this throws as
                // soon as the list is non-empty.
                SharedPreferences.Editor remainderEditor = nextRemainderStorage.edit();
                for (StoveLogData storeLogData : storeLogDataList) {
                    remainderEditor.putString(storeLogData.dateTime, gson.toJson(storeLogData));
                }
                // commit() writes synchronously so the new data is on disk before the remainder
                // store is replaced; with apply() the old store could be cleared while the new one
                // is still unwritten.
                remainderEditor.commit();

                // 재전송 로그 저장소의 내용을 로그 목록으로 대체한다.
                // The list is written into the fixed remainder file, so a restart reopens it.
                SharedPreferences.Editor currentEditor = remainderStorage.edit().clear();
                for (StoveLogData storeLogData : storeLogDataList) {
                    currentEditor.putString(storeLogData.dateTime, gson.toJson(storeLogData));
                }
                currentEditor.commit();

                // 새 재전송 로그 저장소를 정리한다.
                purgeNextRemainder();
            } else {
                // 새 재전송 로그 저장소에 저장할 값이 없으면, 재전송 로그 저장소의 값을 삭제한다.
                purgeRemainder();

            }
        } else {
            CollectorLog.log(this, CollectorLog.LogLevel.DEBUG_LEVEL,
                    "Cannot insert data not enough free space("
                            + StorageUtils.getFreeStorageSize()
                            + " left)");
        }
    }
}
