/*
 * Queues log records and sends them on background threads, keeping infinite-retry records in
 * storage so they can be sent again later. A single producer thread first runs RecoveryRunnable,
 * then one PushEventRunnable for each sendEvent call: it queues the record, stores it if it is
 * infinite-retry, and starts SendDataRunnable on a single consumer thread. That runnable drains
 * the event queue in processSend, then processRecovery moves next-remainder records into the
 * remainder store and processRemainder resends the remainder store. The event queue, remainder
 * state and setting are shared by both threads.
 */
package com.fenvozo.stovelog;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.fenvozo.stovelog.model.StoveLogData;
import com.fenvozo.stovelog.model.StoveLogSetting;
import com.fenvozo.stovelog.utils.CollectorLog;
import com.fenvozo.stovesdkcore.utils.StoveLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StoveLogManager {

	private static final String TAG = "StoveLogManager";
	
	//-------------------------------------------------
	//MemberVariable.
	private Context context;
	/**
	 * Used only to turn a record into its JSON footprint.
	 */
	private Gson gson;
	private StoveLogSetting setting;
	
	private StoveLogStorageManager storageManager;
	/**
	 * Unbounded queue filled on the producer thread and drained on the consumer thread by
	 * processSend.
	 */
	private BlockingQueue<StoveLogData> eventQueue;
	/**
	 * Replaced at the start of each processRemainder pass by the queue read from storage.
	 */
	private BlockingQueue<StoveLogData> remainderQueue;
	/**
	 * Infinite-retry records that failed again in the current remainder pass; created lazily,
	 * handed to storage at the end of the pass, then cleared.
	 */
	private ArrayList<StoveLogData> nextRemainderList;
	
	/**
	 * Each single-thread executor runs its tasks one at a time, in the order they were submitted.
	 */
	private ExecutorService producerExecutorService;
	private ExecutorService consumerExecutorService;
	/**
	 * A single shared instance, so its isSending flag describes the one consumer task.
	 */
	private SendDataRunnable sendDataRunnable = new SendDataRunnable();
	//-------------------------------------------------
	
	public StoveLogManager(Context context) {
		
		this.context = context;
		
		gson = new Gson();
		storageManager = new StoveLogStorageManager(context);
		
		eventQueue 				= new LinkedBlockingQueue<StoveLogData>();
		remainderQueue			= new LinkedBlockingQueue<StoveLogData>();
		producerExecutorService = Executors.newSingleThreadExecutor();
		consumerExecutorService = Executors.newSingleThreadExecutor();
		
		
		// The producer is single-threaded, so every push queued later runs after this task;
		// records left in event storage are moved to the remainder store before new records are
		// written there.
		producerExecutorService.execute(new RecoveryRunnable());
	}
	
	//-------------------------------------------------
	//Receive Setting Data.
	public void applySetting(StoveLogSetting setting) {	
		// Each sender made later in processSend or processRemainder gets whatever value is here
		// when it is made, and null before the first call.
		this.setting = setting;
	}

	
	//-------------------------------------------------
	//Send Stove log Event.
	public void sendEvent(StoveLogData data) {
		
		// Returns at once; queuing and storing happen on the producer thread in call order.
		producerExecutorService.execute(new PushEventRunnable(data));
	}
	
	

	protected void processSend() {
		
		StoveLogData data = null;
		
		// Runs until the queue is found empty; records pushed during a send are handled in later
		// turns. The one-second sleep spaces sends out, so five queued records take at least five
		// seconds.
		while(!eventQueue.isEmpty()) {
			
			SystemClock.sleep(1000L);
			
			try {
				// Waits up to three seconds for a record.
				data = eventQueue.poll(3000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				StoveLogger.w(TAG, e.getMessage(), e);
			}
			
			if(data != null) {
				StoveLogSender sender = new StoveLogSender(context);
				sender.applySetting(setting);

				// Only infinite-retry records get a footprint and a callback that updates storage.
				if(data.sendOption == StoveLogConstants.STOVE_LOG_SEND_OPTION_RETRY_INFINITELY) {
					addFootprint(data);

					
					sender.sendEvent(data, new StoveLogSenderCallback() {
						@Override
						public void success(StoveLogData data) {
							CollectorLog.log(StoveLogManager.this,
									CollectorLog.LogLevel.DEBUG_LEVEL, "SEND success() [" + data.logData + "]");
							finishSend(true, data);
						}
						@Override
						public void fail(StoveLogData data) {
							CollectorLog.log(StoveLogManager.this,
									CollectorLog.LogLevel.DEBUG_LEVEL, "SEND fail() [" + data.logData + "]");
							finishSend(false, data);
						}
					});
				} else {
					sender.sendEvent(data, null);
				}
			}
		}

		
	}
	
	/**
	 * The record was stored by PushEventRunnable, so it always leaves the event store here; on
	 * failure it moves to the remainder store.
	 */
	private void finishSend(boolean isSuccess, StoveLogData data) {
		removeFootprint(data);
		storageManager.removeEvent(data);
		if(!isSuccess) {
			storageManager.insertRemainder(data);
		}
	}
	
	
	protected void processRemainder() {

		// If storage returns null or an empty queue, the method ends here, and nextRemainderList
		// and storage stay untouched.
		remainderQueue = storageManager.readRemainderQueue();
		
		if(remainderQueue == null || remainderQueue.isEmpty()) {
			return;
		}
		
		while(remainderQueue != null && !remainderQueue.isEmpty()) {
			
			SystemClock.sleep(1000);
			
			StoveLogData data = null;
			
			try {
				data = remainderQueue.poll(3000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				StoveLogger.w(TAG, e.getMessage(), e);
			}
			
			if(data != null) {			
				// Every remainder record gets a footprint, whatever its send option.
				addFootprint(data);
				StoveLogSender sender = new StoveLogSender(context);
				sender.applySetting(setting);
				sender.sendEvent(data, new StoveLogSenderCallback() {
					
					@Override
					public void success(StoveLogData data) {
						CollectorLog.log(StoveLogManager.this,
								CollectorLog.LogLevel.DEBUG_LEVEL, "REMAINDER success() [" + data.logData + "]");
						
						finishReminderSend(true, data);
					}
					
					@Override
					public void fail(StoveLogData data) {
						CollectorLog.log(StoveLogManager.this,
								CollectorLog.LogLevel.DEBUG_LEVEL, "REMAINDER fail() [" + data.logData + "]");
						
						finishReminderSend(false, data);
					}
				});
			}

		}
		
		// Gets the records that failed again with infinite retry, or null if no failure ever
		// created the list; clearing it afterwards makes the next pass start empty.
		storageManager.replaceRemainder(nextRemainderList);
		
		if(nextRemainderList != null) {
			nextRemainderList.clear();
		}
	}
	
	/**
	 * A success removes the record from the remainder store. A failed infinite-retry record is
	 * kept for the next pass, and a failed record with any other option is added to nothing here.
	 */
	private void finishReminderSend(boolean isSuccess, StoveLogData data) {
		removeFootprint(data);
		
		if(isSuccess) {
			storageManager.removeRemainder(data);
		} else {
			if(data.sendOption == StoveLogConstants.STOVE_LOG_SEND_OPTION_RETRY_INFINITELY) {
				if(nextRemainderList == null) {
					nextRemainderList = new ArrayList<StoveLogData>();
				}				
				nextRemainderList.add(data);
			}

		}
	}


	/**
	 * Moves every record still in event storage when the manager is built into the remainder
	 * store, then empties event storage.
	 */
	class RecoveryRunnable implements Runnable {
		@Override
		public void run() {
			CollectorLog.log(StoveLogManager.this,
					CollectorLog.LogLevel.DEBUG_LEVEL, "RecoveryRunnable Start[" + System.currentTimeMillis() + "]");
			
			List<StoveLogData> list = storageManager.readEvent();
			
			String eventSize = list != null? String.valueOf(list.size()) : "0";
			CollectorLog.log(StoveLogManager.this,
					CollectorLog.LogLevel.DEBUG_LEVEL, "RecoveryRunnable Event List(" + eventSize + ")");
			
			if(list != null && !list.isEmpty()) {
				storageManager.insertRemainder(list);
				storageManager.purgeEvent();
			}
			CollectorLog.log(StoveLogManager.this,
					CollectorLog.LogLevel.DEBUG_LEVEL, "RecoveryRunnable End[" + System.currentTimeMillis() + "]");
		}
	}
	

	
	/**
	 * Runs on the consumer thread right before processRemainder, so records carried over from the
	 * last pass are in the remainder store when it is read.
	 */
	private void processRecovery() {
		
		CollectorLog.log(StoveLogManager.this,
				CollectorLog.LogLevel.DEBUG_LEVEL, "Recovery Start[" + System.currentTimeMillis() + "]");
		
		List<StoveLogData> list = storageManager.readNextRemainder();
		
		String eventSize = list != null? String.valueOf(list.size()) : "0";
		CollectorLog.log(StoveLogManager.this,
				CollectorLog.LogLevel.DEBUG_LEVEL, "Recovery NextRemainder List(" + eventSize + ")");
		
		if(list != null && !list.isEmpty()) {
			storageManager.insertRemainder(list);
			storageManager.purgeNextRemainder();
		}
		
		CollectorLog.log(StoveLogManager.this,
				CollectorLog.LogLevel.DEBUG_LEVEL, "Recovery End[" + System.currentTimeMillis() + "]");
		
	}
	

	
	//-------------------------------------------------
	private void addFootprint(StoveLogData data) {
		// The record's whole state as JSON, set just before it is sent.
		data.footPrint = gson.toJson(data, StoveLogData.class);
	}
	private void removeFootprint(StoveLogData data) {
		data.footPrint = null;
	}
	//-------------------------------------------------
	
	//-------------------------------------------------
	//For Test.
	protected void testPushEvent(StoveLogData data) {
		
		// With the consumer service null, the push runs on the calling thread and starts no
		// sending; later pushes also start none, because the check in PushEventRunnable fails.
		consumerExecutorService = null;
		new PushEventRunnable(data).run();
	}
	
	
	
	
	//-------------------------------------------------
	//ThreadRunnable.
	class PushEventRunnable implements Runnable {
		
		private StoveLogData logData;
		
		public PushEventRunnable(StoveLogData logData) {
			this.logData = logData;
		}
		
		@Override
		public void run() {
			
			SystemClock.sleep(10);
			
			// An unbounded LinkedBlockingQueue accepts every offer.
			eventQueue.offer(logData);

			if(logData.sendOption == StoveLogConstants.STOVE_LOG_SEND_OPTION_RETRY_INFINITELY) {
				storageManager.insertEvent(logData);
			}
			
			//If Consumer Thread is not running, Run Consumer Thread.
			if(consumerExecutorService != null && !sendDataRunnable.isSending()) {
				// Extra runs submitted while one is pending wait on the single consumer thread,
				// and a run that finds the queue empty returns at once. isSending is false during
				// the recovery and remainder passes, so a run can be queued then and starts after
				// the pass.
				consumerExecutorService.execute(sendDataRunnable);
			}
		}
	}
	//-------------------------------------------------
	
	//-------------------------------------------------
	class SendDataRunnable implements Runnable {
		
		private boolean isSending;
		
		@Override
		public void run() {
			
			// With no new events, the recovery and remainder passes are skipped too.
			if(eventQueue.isEmpty()) {
				return;
			}
			
			isSending = true;
			
			processSend();
			
			// Cleared before the remainder passes, so pushes made during them queue another run.
			isSending = false;
			
			processRecovery();
			processRemainder();
		}

		public boolean isSending() {
			return isSending;
		}
	}
	//-------------------------------------------------
}
