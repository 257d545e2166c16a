/*
 * Runs BaseConnections on a shared low-priority executor with two threads and tracks the
 * connections in flight for each tag, so a caller can stop all the connections it started under
 * one tag. runConnection tags, submits and records a connection, and notifyFinished removes it
 * when its run ends. stopConnections drops the record, removes queued runs from the executor and
 * cancels the HTTP calls carrying that tag. The mutating methods are synchronized on the single
 * instance.
 */
package com.draralix.musicsense.api;

import android.util.Log;

import com.draralix.musicsense.App;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

public class ConnectionPool {

    private static ConnectionPool sInstance = null;


    /**
     * Maps each tag to its connections in flight; a tag whose list empties or is stopped stays as
     * a key mapped to null.
     */
    private Map<Object, List<BaseConnection>> connections;

    private ExecutorService pool;

    private ConnectionPool() {

        // With two threads at most two requests run at once; the others wait in the executor's
        // queue, where stopConnections can still remove them.
        pool = Executors.newFixedThreadPool(2, new LowPriorityThreadFactory());
    }

    class LowPriorityThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setPriority(Thread.MIN_PRIORITY);
            // A request that throws ends only its own run, as it did inside submit's FutureTask.
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    Log.e("ConnextionPool", "connection failed", e);
                }
            });
            return thread;
        }
    }

    public static ConnectionPool get() {
        if (sInstance == null) {
            sInstance = new ConnectionPool();
            sInstance.connections = new HashMap<Object, List<BaseConnection>>();
        }
        return sInstance;
    }


    public synchronized void runConnection(BaseConnection connection, Object tag) {
        connection.setTag(tag);

        // The connection starts before it is recorded, yet cannot finish first: notifyFinished is
        // synchronized on this pool and waits until this method has added the connection.
        pool.execute(connection);
        Log.d("ConnextionPool", "run connection w tag " + tag);
        List<BaseConnection> taggedConnections = connections.get(tag);
        if (taggedConnections == null) {
            taggedConnections = new LinkedList<BaseConnection>();
        }
        taggedConnections.add(connection);
        connections.put(tag, taggedConnections);

    }

    public synchronized void stopConnections(Object tag) {
        List<BaseConnection> tagged = connections.get(tag);
        if (tagged != null && !tagged.isEmpty()) {
            connections.put(tag, null);
            // The cast holds because newFixedThreadPool returns a ThreadPoolExecutor. Its remove
            // drops only runs still queued, matched as the connection itself. Runs already started
            // are reached only by the tag cancel below, and they still call notifyFinished.
            for (BaseConnection connection : tagged) {
                ((ThreadPoolExecutor) pool).remove(connection);
            }
            App.getHttpClient().cancel(tag);
        }
    }

    synchronized void notifyFinished(BaseConnection connection, Object tag) {
        List<BaseConnection> baseConnections = connections.get(tag);
        if (baseConnections != null) {
            if (!baseConnections.isEmpty()) {
                baseConnections.remove(connection);
                // An emptied list becomes null, and a finish that arrives after stopConnections
                // finds null and keeps it.
                if (baseConnections.isEmpty())
                    baseConnections = null;
            }
        }
        connections.put(tag, baseConnections);
    }


}
