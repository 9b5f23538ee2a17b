/*
 * Downloads a resource patch in an Android service and reports progress as a JSON string that
 * callers read with getState. The static prepare call stores the server URL, target version and
 * storage directory, then starts and binds the service or posts message 1 itself. Message 1 runs
 * on the handler thread: it reads the stored last version and fetches an XML file list. It then
 * keeps each entry that is newer than that version and whose local .crc sidecar differs, putting
 * it in either the high-priority list or the normal list. The static start call posts message 2,
 * which runs eight PatchTask workers over the high-priority queue and then eight over the rest,
 * polling shared atomic counters each second, and finally records the new version. Because one
 * handler thread processes the messages in order, message 2 always runs after a message 1 posted
 * before it.
 */
package com.daltario.chaosmasterspatch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChaosMastersPatchService extends Service {


    /**
     * Returned from onBind so a local client can reach this instance directly through
     * LocalBinder.getService.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        ChaosMastersPatchService getService() {
            return ChaosMastersPatchService.this;
        }
    }

    /**
     * One id is used for every notify and for cancel, so each update replaces the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 101;

    private static final String NOTIFICATION_CHANNEL_ID = "com.daltario.chaosmasterspatch";

    /**
     * Assigned when message 1 is handled and used by message 2, so message 2 needs a prior message
     * 1.
     */
    static NotificationManager mManager;

    /**
     * Only set by showPatchNotification, which runs on API 26+; on older devices it stays null and
     * every notification update is skipped.
     */
    NotificationCompat.Builder mNotificationBuilder;

    /**
     * Filled in by mConnection once binding completes.
     */
    static ChaosMastersPatchService mService = null;

    /**
     * Context passed to prepare; used to build the notification and to unbind in stop.
     */
    static Context mContext;

    private Looper mServiceLooper;
    /**
     * Static so the static prepare and start methods can post messages; it is null until onCreate
     * has run, so start must not be called before the service exists.
     */
    private static ServiceHandler mServiceHandler;

    /**
     * Guards onStartCommand so the notification and message 1 are set up once per run; stop clears
     * it.
     */
    boolean mWorking = false;

    static String mDownloadUrl = "";

    /**
     * Target version from prepare; patching happens only when it is greater than the stored
     * mLastResourceVer.
     */
    static int mResourceVer = 0;
    static int mLastResourceVer = 0;

    /**
     * Titles set by start and used in the notification at each stage.
     */
    static String mCalculatingText = "";
    static String mPatchingText = "";
    static String mFinishedText = "";

    static File mCurrentDir;
    /**
     * Both lists are recreated by prepare and filled by prepareFileList.
     */
    static ArrayList<PatchFile> mImportantPatchFiles;
    static ArrayList<PatchFile> mPatchFiles;

    /**
     * Cumulative across both download phases: workers add to them and waitUntilDone reads them.
     */
    static AtomicInteger completeCount = new AtomicInteger(0);
    static AtomicInteger completeSize = new AtomicInteger(0);
    /**
     * Sum of the Size attributes of the selected files; 0 when nothing is newer.
     */
    static long mTotalSize = 0;
    static int mTotalCount = 0;

    // Files whose path contains one of these are downloaded first
    private static final String[] mImportantNames = {"loading", "bgm_main", "translation", "userconfiginfo"};

    /**
     * Free bytes are block size times free blocks; the pre-API-18 branch casts to long before
     * multiplying, because 4096 * 1,000,000 = 4,096,000,000 would overflow an int.
     */
    public static long getAvailableExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        return bytesAvailable;
    }

    /**
     * Case-sensitive substring match anywhere in the path, so "ui/loading_bg.png" is important
     * because it contains "loading".
     */
    boolean isImportantName(String name) {
        for (String importantName : mImportantNames) {
            if (name.contains(importantName))
                return true;
        }
        return false;
    }

    /**
     * Initial JSON, replaced wholesale by each setState call; a reader always gets one whole
     * string.
     */
    public static String state = "{"
            + "\"State\": \"Ready\", "
            + "\"AllHighPriorityFilesDownloaded\": false, "
            + "\"AllFilesDownloaded\": false, "
            + "\"Progress\": \"0/0\", "
            + "\"SizeProgress\": \"0/0\""
    + "}";

    /**
     * Values are inserted as given; for example, ("Patching", true, false, "3/10", "512/2048")
     * yields State "Patching", AllHighPriorityFilesDownloaded true, Progress "3/10", SizeProgress
     * "512/2048".
     */
    public static void setState(String state_, boolean allHighPriorityFilesDownloaded, boolean allFilesDownloaded, String progress, String sizeProgress) {
        state = String.format("{"
                + "\"State\": \"%s\", "
                + "\"AllHighPriorityFilesDownloaded\": %b, "
                + "\"AllFilesDownloaded\": %b, "
                + "\"Progress\": \"%s\", "
                + "\"SizeProgress\": \"%s\""
                + "}", state_, allHighPriorityFilesDownloaded, allFilesDownloaded, progress, sizeProgress);
    }

    public static String getState() {
        return state;
    }

    /**
     * True between onServiceConnected and stop; prepare uses it to choose between starting the
     * service and posting message 1 directly.
     */
    static boolean mBound = false;

    /**
     * Static so the static prepare and stop can bind and unbind with the same connection object.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to the service, cast the IBinder and get the service instance
            LocalBinder binder = (LocalBinder) service;
            // The binder is the local LocalBinder, so the cast yields the same process's service
            // instance.
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };

    /**
     * Creates a silent channel whose content is hidden on the lock screen, posts an indeterminate
     * progress notification under NOTIFICATION_ID, and hands the builder to the handler so later
     * stages only change title, text and progress. Tapping it opens an intent aimed at the class
     * of the context given to prepare.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void showPatchNotification(){
        String NOTIFICATION_CHANNEL_NAME = "Chaos Masters Patch";
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setSound(null, null);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        mNotificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID);
        Notification notification;
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, mContext.getClass()), PendingIntent.FLAG_UPDATE_CURRENT);
        notification = mNotificationBuilder
                .setOnlyAlertOnce(true) // so when data is updated don't make sound and alert in android 8.0+
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(mCalculatingText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .setProgress(0, 0, true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
        mServiceHandler.setNotificationBuilder(mNotificationBuilder);
    }

    /**
     * Clearing mWorking lets a later onStartCommand create the notification and post message 1
     * again; the static stop unbinds the client connection.
     */
    public void stop() {
        stopSelf();
        mWorking = false;
        ChaosMastersPatchService.stop(mContext);
    }

    /**
     * Messages are handled one at a time on this background HandlerThread, which keeps message 1
     * and message 2 in order and off the main thread.
     */
    @Override
    public void onCreate() {
        Log.i("ChaosMastersPatch", "onCreate");
        setState("Ready", false, false, "0/0", "0/0");
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    /**
     * When prepare first starts the service, this is where message 1 comes from, because the
     * handler does not exist until onCreate. START_NOT_STICKY means the system does not restart
     * the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ChaosMastersPatch", "onStartCommand");
        if (!mWorking) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showPatchNotification();
            }
            Message msg = mServiceHandler.obtainMessage();
            msg.what = 1;
            mServiceHandler.sendMessage(msg);
            mWorking = true;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("ChaosMastersPatch", "onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.i("ChaosMastersPatch", "onDestroy");
    }

    /**
     * Resets the lists and totals on every call, so each prepare recalculates from scratch. If the
     * service is not bound yet, it is started and bound, and onStartCommand posts message 1;
     * otherwise message 1 is posted here.
     */
    public static void prepare(Context context, String downloadUrl, int resourceVer) {
        Log.i("ChaosMastersPatch", String.format("prepare %s %d", downloadUrl, resourceVer));
        setState("Calculating", false, false, "0/0", "0/0");
        mContext = context;
        mDownloadUrl = downloadUrl;
        mResourceVer = resourceVer;
        mCurrentDir = context.getExternalFilesDir(null);
        mImportantPatchFiles = new ArrayList<>();
        mPatchFiles = new ArrayList<>();
        mTotalSize = 0;
        mTotalCount = 0;
        if (!mBound) {
            Intent serviceIntent = new Intent(context, ChaosMastersPatchService.class);
            context.startService(serviceIntent);
            context.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
            // mService is not started yet so it can't generate message now
        } else {
            Message msg = mServiceHandler.obtainMessage();
            msg.what = 1;
            mServiceHandler.sendMessage(msg);
        }
    }

    /**
     * Posts message 2, which queues behind any unfinished message 1, so start may be called before
     * calculation ends.
     */
    public static void start(String calculatingText, String patchingText, String finishedText) {
        Log.i("ChaosMastersPatch", String.format("start %s %s %s", calculatingText, patchingText, finishedText));
        mCalculatingText = calculatingText;
        mPatchingText = patchingText;
        mFinishedText = finishedText;
        setState("Patching", false, false, "0/0", "0/0");
        Message msg = mServiceHandler.obtainMessage();
        msg.what = 2;
        mServiceHandler.sendMessage(msg);
    }
    /**
     * Unbinds only when bound, so repeated calls do nothing.
     */
    public static void stop(Context context) {
        Log.i("ChaosMastersPatch", "stop");
        if (mBound) {
            context.unbindService(mConnection);
            mBound = false;
        }
    }

    /**
     * Cancels by the shared id, so it works without a service instance.
     */
    public static void clearNotification(Context context) {
        Log.i("ChaosMastersPatch", "clearNotification");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * Worker that drains a queue shared with the other workers of the same phase; poll is atomic,
     * so each file is taken by only one worker and a worker ends when the queue is empty.
     */
    class PatchTask extends AsyncTask<Void, Void, Void> {

        private ConcurrentLinkedQueue<PatchFile> mPatchFileQueue = null;

        PatchTask(ConcurrentLinkedQueue<PatchFile> patchFileQueue) {
            mPatchFileQueue = patchFileQueue;
        }

        /**
         * Writes the expected checksum text next to the file. An IOException makes it retry at
         * once, with no delay and no limit.
         */
        void writeLastCrc(File dir, String path, String lastCrc) {
            boolean success = false;
            while (!success) {
                File localLastCrcFile = new File(dir, path);
                Log.i("ChaosMastersPatch", "writeLastCrc " + localLastCrcFile.toString());
                try {
                    localLastCrcFile.getParentFile().mkdirs();
                    localLastCrcFile.createNewFile();
                    FileOutputStream fileOutput = new FileOutputStream(localLastCrcFile);
                    OutputStreamWriter writer = new OutputStreamWriter(fileOutput);
                    writer.append(lastCrc);
                    // Close and save it
                    writer.close();
                    fileOutput.flush();
                    fileOutput.close();
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The URL is downloadUrl and path joined with no separator added. The body is inflated as
         * raw deflate data (Inflater(true) expects no zlib header) and written to dir/path. Any
         * failure starts the whole download over.
         */
        void downloadFIle(String downloadUrl, File dir, String path) {
            boolean success = false;
            while (!success) {
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(downloadUrl + path).openConnection();
                    urlConnection.setUseCaches(false);
                    urlConnection.setDefaultUseCaches(false);
                    InputStream input = urlConnection.getInputStream();
                    File localFile = new File(dir, path);
                    localFile.getParentFile().mkdirs();
                    localFile.createNewFile();
                    FileOutputStream fileOutput = new FileOutputStream(localFile);
                    InflaterOutputStream inflaterOutput = new InflaterOutputStream(fileOutput, new Inflater(true));
                    byte[] buffer = new byte[10 * 1024];
                    int bufferLength = 0;
                    while ((bufferLength = input.read(buffer)) != -1) {
                        inflaterOutput.write(buffer, 0, bufferLength);
                    }
                    // Close and save it
                    inflaterOutput.flush();
                    fileOutput.flush();
                    inflaterOutput.close();
                    fileOutput.close();
                    input.close();
                    urlConnection.disconnect();
                    success = true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed download is tried again a second later, until the file arrives.
                if (!success)
                    SystemClock.sleep(1000);
            }
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Raises this worker thread's priority for the download loop.
            android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY + Process.THREAD_PRIORITY_MORE_FAVORABLE);
            PatchFile file = mPatchFileQueue.poll();
            while (file != null) {
                downloadFIle(mDownloadUrl, mCurrentDir, file.mPath);
                // The sidecar is written only after the file is complete, so an interrupted
                // download leaves the old or missing .crc and prepareFileList selects the file
                // again next time.
                writeLastCrc(mCurrentDir,file.mPath + ".crc", file.mCrc);
                // Counted after both writes, so waitUntilDone only sees fully finished files.
                completeCount.incrementAndGet();
                completeSize.addAndGet(file.mSize);
                file = mPatchFileQueue.poll();
            }
            return null;
        }
    }

    // Handler that processes the service's messages on its background thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Sets the outer service's field, which waitUntilDone and handleMessage read.
         */
        public void setNotificationBuilder(NotificationCompat.Builder builder) {
            mNotificationBuilder = builder;
        }

        /**
         * Creates no parent directories, so dir must already exist; an IOException makes it retry
         * at once, with no delay and no limit.
         */
        void writeResourceVer(File dir, String path, int resourceVer) {
            boolean success = false;
            while (!success) {
                try {
                    File localResourceVerFile = new File(dir, path);
                    localResourceVerFile.createNewFile();
                    FileOutputStream fileOutput = new FileOutputStream(localResourceVerFile);
                    OutputStreamWriter writer = new OutputStreamWriter(fileOutput);
                    writer.append(String.valueOf(resourceVer));
                    // Close and save it
                    writer.close();
                    fileOutput.flush();
                    fileOutput.close();
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns 0 when the file is missing, empty or not a number, because a null line or bad
         * text makes parseInt throw, which is caught. A result of 0 makes every file with a
         * version above 0 a candidate.
         */
        int readLastResourceVer(File dir) {
            int lastResourceVer = 0;
            try {
                File localLastResourceVerFile = new File(dir, "lastResourceVer");
                if (localLastResourceVerFile.exists()) {
                    FileInputStream fileInput = new FileInputStream(localLastResourceVerFile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fileInput));
                    String line = reader.readLine();
                    lastResourceVer = Integer.parseInt(line);
                    reader.close();
                    fileInput.close();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return lastResourceVer;
        }

        /**
         * A missing sidecar or empty first line gives "", which never equals a real Crc attribute
         * and so forces a download.
         */
        String readLastCrc(File dir, String crcFile) {
            boolean success = false;
            String lastCrc = "";
            while (!success) {
                try {
                    File localLastCrcFile = new File(dir, crcFile);
                    if (localLastCrcFile.exists()) {
                        FileInputStream fileInput = new FileInputStream(localLastCrcFile);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fileInput));
                        String line = reader.readLine();
                        lastCrc = line != null ? line : "";
                        reader.close();
                        fileInput.close();
                    }
                    success = true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return lastCrc;
        }

        /**
         * Compares canonical paths, so ".." and symlinks are resolved. The added separator stops a
         * sibling such as "/files2/x" from passing as inside "/files". A null dir resolves against
         * the working directory.
         */
        private boolean isInsideDir(File dir, String path) throws IOException {
            String basePath = (dir == null ? new File("") : dir).getCanonicalPath();
            if (!basePath.endsWith(File.separator))
                basePath += File.separator;
            String targetPath = new File(dir, path).getCanonicalPath();
            return targetPath.startsWith(basePath);
        }

        /**
         * Retries the whole fetch and parse every second until it succeeds, rebuilding allFiles
         * each time. A file is selected when its Version is above lastResourceVer and its sidecar
         * text differs from Crc. For example, with lastResourceVer 5 an entry with Version 4 is
         * skipped outright, and one with Version 7 is skipped only if its file exists and its .crc
         * holds the same text as Crc.
         */
        long prepareFileList(ArrayList<PatchFile> importantFiles, ArrayList<PatchFile> patchFiles, String downloadUrl, File dir, int lastResourceVer) {
            boolean success = false;
            long totalSize = 0;
            while (!success) {
                try {
                    ArrayList<PatchFile> allFiles = new ArrayList<>();
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(downloadUrl + "FileList.patch").openConnection();
                    urlConnection.setUseCaches(false);
                    urlConnection.setDefaultUseCaches(false);
                    InputStream input = urlConnection.getInputStream();
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(input, null);
                    // The Version and Size attributes must be integers, since they go straight to
                    // parseInt.
                    for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;) {
                        if(eventType == XmlPullParser.START_TAG && parser.getName().equals("File")) {
                            int version = Integer.parseInt(parser.getAttributeValue(null, "Version"));
                            int size = Integer.parseInt(parser.getAttributeValue(null, "Size"));
                            String path = parser.getAttributeValue(null, "Path");
                            String crc = parser.getAttributeValue(null, "Crc");
                            // Entries with no Path, or whose path resolves outside dir, are logged
                            // and dropped before any download can write them.
                            if (path != null && isInsideDir(dir, path)) {
                                allFiles.add(new PatchFile(version, path, crc, size));
                            } else {
                                Log.w("ChaosMastersPatch", "Skipping file entry outside of target directory: " + path);
                            }
                        }
                        eventType = parser.next();
                    }
                    input.close();
                    urlConnection.disconnect();

                    int allCount = allFiles.size();
                    int currentCount = 0;
                    for (PatchFile file : allFiles) {
                        currentCount += 1;
                        if (file.mVersion > lastResourceVer) {
                            String localCrc = "";
                            // Without the data file, any old sidecar is ignored and the file
                            // counts as changed.
                            if (new File(dir, file.mPath).exists())
                                localCrc = readLastCrc(dir, file.mPath + ".crc");
                            if (!localCrc.equals(file.mCrc)) {
                                totalSize += file.mSize;
                                if (isImportantName(file.mPath)) {
                                    importantFiles.add(file);
                                } else {
                                    patchFiles.add(file);
                                }
                            }
                        }
                        // Progress here counts list entries checked, while SizeProgress shows only
                        // the running total of selected bytes.
                        setState("Calculating", false, false, String.valueOf(currentCount) + "/" + String.valueOf(allCount), String.valueOf(0) + "/" + String.valueOf(totalSize));
                    }
                    success = true;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
                if (!success)
                    SystemClock.sleep(1000);
            }
            return totalSize;
        }

        /**
         * Polls once a second until the cumulative counter reaches fileQueueSize, returning at
         * once if it already has. The notification is rebuilt only when the count changed, but the
         * state is rewritten each second. The percentage uses bytes: 2,621,440 of 10,485,760 gives
         * "25.00%, 7.50 MB", and a total of 0 is divided as 1.
         */
        void waitUntilDone(NotificationManager manager, int completeCount, int fileQueueSize, int totalCount, long totalSize, boolean allHighPriorityFileDownloaded) {
            int lastCompleteCount = -1;
            while (completeCount < fileQueueSize) {
                SystemClock.sleep(1000);
                // The completeCount parameter only seeds the loop; the shared counter gives the
                // real value.
                completeCount = ChaosMastersPatchService.completeCount.get();
                int size = completeSize.get();
                if (mNotificationBuilder != null && completeCount != lastCompleteCount) {
                    String contentText = String.format("%.2f%%, %.2f MB", size * 100.0 / (totalSize == 0 ? 1 : totalSize), (totalSize - size) / 1024.0 / 1024.0);
                    manager.notify(NOTIFICATION_ID, mNotificationBuilder
                            .setContentTitle(mPatchingText)
                            .setContentText(contentText)
                            .setProgress((int) totalSize, size, false)
                            .build());
                    lastCompleteCount = completeCount;
                }
                setState("Patching", allHighPriorityFileDownloaded, false, String.valueOf(completeCount) + "/" + String.valueOf(totalCount), String.valueOf(size) + "/" + String.valueOf(totalSize));
            }
        }

        /**
         * Runs two phases over separate queues: important files first, then the rest. The counters
         * are reset before any worker starts, so both phases add to one running total, and the
         * second wait targets totalCount.
         */
        void downloadFileList(NotificationManager manager, ArrayList<PatchFile> importantFiles, ArrayList<PatchFile> patchFiles, long totalSize, int totalCount, String downloadUrl, int resourceVer, File dir, int lastResourceVer) {
            if (mNotificationBuilder != null) {
                String contentText = String.format("0%%, %.2f%% MB", totalSize / 1024d / 1024d);
                manager.notify(NOTIFICATION_ID, mNotificationBuilder
                        .setContentTitle(mPatchingText)
                        .setContentText(contentText)
                        .setProgress(totalCount, 0, false)
                        .build());
            }

            ConcurrentLinkedQueue<PatchFile> importantFileQueue = new ConcurrentLinkedQueue<>();
            for (PatchFile file : importantFiles) {
                importantFileQueue.offer(file);
            }
            ConcurrentLinkedQueue<PatchFile> fileQueue = new ConcurrentLinkedQueue<>();
            for (PatchFile file : patchFiles) {
                fileQueue.offer(file);
            }
            completeCount.set(0);
            completeSize.set(0);

            // Each phase starts eight workers on the AsyncTask pool; phase-one workers end once
            // their queue is empty.
            final int MAX_THREAD_COUNT = 8;
            for (int i = 0; i < MAX_THREAD_COUNT; i++) {
                new PatchTask(importantFileQueue).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            int importantFileQueueSize = importantFiles.size();
            // Normal files are not queued to workers until every important file has been counted,
            // which is when AllHighPriorityFilesDownloaded becomes true.
            waitUntilDone(manager, 0, importantFileQueueSize, totalCount, totalSize, false);

            for (int i = 0; i < MAX_THREAD_COUNT; i++) {
                new PatchTask(fileQueue).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            waitUntilDone(manager, importantFileQueueSize, totalCount, totalCount, totalSize, true);

            // Written only after every file is counted, so an interrupted run keeps the old
            // version and checks the list again next time.
            writeResourceVer(dir, "lastResourceVer", resourceVer);
            writeResourceVer(dir, "lastResourceVerForTableOnly", resourceVer);
        }

        /**
         * Message 1 calculates and message 2 downloads. When the target is not newer, no list is
         * fetched and the totals stay at the 0 set by prepare.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mLastResourceVer = readLastResourceVer(mCurrentDir);
                mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mResourceVer > mLastResourceVer) {
                    mTotalSize = prepareFileList(mImportantPatchFiles, mPatchFiles, mDownloadUrl, mCurrentDir, mLastResourceVer);
                    mTotalCount = mImportantPatchFiles.size() + mPatchFiles.size();
                }
                // SizeProgress here has a third field, free external bytes, such as
                // "0/1048576/5000000000".
                setState("Prepared", false, false, String.valueOf(0) + "/" + String.valueOf(mTotalCount), String.valueOf(0) + "/" + String.valueOf(mTotalSize) + "/" + String.valueOf(getAvailableExternalMemorySize()));
            } else if (msg.what == 2) {
                // The same version check as message 1, so nothing is downloaded when message 1
                // found the stored version current.
                if (mResourceVer > mLastResourceVer) {
                    downloadFileList(mManager, mImportantPatchFiles, mPatchFiles, mTotalSize, mTotalCount, mDownloadUrl, mResourceVer, mCurrentDir, mLastResourceVer);
                }
                if (mNotificationBuilder != null) {
                    mManager.notify(NOTIFICATION_ID, mNotificationBuilder
                            .setContentTitle(mFinishedText)
                            .setContentText("100.00%")
                            .setProgress(mTotalCount, mTotalCount, false)
                            .build());
                }
                // Reports Finished with both flags true even when nothing was downloaded, then
                // stops and unbinds.
                setState("Finished", true, true, String.valueOf(mTotalCount) + "/" + String.valueOf(mTotalCount), String.valueOf(mTotalSize) + "/" + String.valueOf(mTotalSize));
                stop();
            }
        }
    }
}
