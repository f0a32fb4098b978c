/*
 * In-process bus client that routes everything through the BusManager singleton, logging each send
 * under the client's name first. Publishes, sticky publishes, calls and topic subscriptions are
 * passed on, with this client as the subscriber. setTimer schedules one-shot tasks on the Android
 * handler given at construction and records them in mTimerMap, so killTimer can cancel a task
 * before it fires. The nested types define the callback Handler, the Multipart container of string
 * and byte parts, the RPCResult holding return bytes and an error string, and two runtime
 * exceptions.
 */
package com.quavador.dui;

import android.text.TextUtils;
import android.util.Log;

import app.bus2.BusLog;
import app.bus2.BusManager;
import app.bus2.Logger;

import com.quavador.dui.manager.AIJavaException;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BusClient {

    public static int DEFAULT_LOGLEVEL = 3;

    /**
     * Shared by all Multipart instances; only Multipart.addAll takes this lock.
     */
    public static Object mLockObj = new Object();

    /**
     * Receives onMessage and onCall for this client.
     */
    public Handler mCallbackHandler;

    public String name;

    /**
     * Looper handler used only by setTimer; of the constructors, only the three-argument one sets
     * it.
     */
    public android.os.Handler mHandler;

    /**
     * Pending timers keyed by id; an entry mapped to true means the task may still run.
     */
    public Map<Long , Boolean> mTimerMap = new ConcurrentHashMap<>();

    /**
     * Cleared by delete(); isReady() just reports this flag.
     */
    public boolean running = true;

    public BusClient(String name) {
        this.name = name;
        // A null or empty name falls back to a placeholder, so log tags stay non-empty.
        if (name == null || name.equals("")) {
            this.name = "BusClient-UNKNOWN";
        }
    }

    public BusClient(String name , String address , int loglevel) {

    }

    public BusClient(String name , Handler handler) {
        this(name);
        this.mCallbackHandler = handler;
    }

    public BusClient(String name , Handler handler , android.os.Handler busHandler) {
        this(name);
        this.mCallbackHandler = handler;
        this.mHandler = busHandler;
    }

    public BusClient(String name , int loglevel) {

    }

    public void dump(PrintWriter pw) {

    }

    public void interrupt() {

    }

    /**
     * Each List argument is spliced into the argument array in its place, e.g. ("a", [1, 2], "b")
     * becomes ("a", 1, 2, "b"). An empty list contributes no arguments, whether or not other lists
     * have elements.
     */
    public RPCResult call(String action , Object... msgs) {
        BusLog.logSend(this.name + "$request" , action , msgs);

        if (msgs != null && msgs.length > 0) {
            int listSize = 0;
            boolean hasList = false;

            for (int i = 0; i < msgs.length; i++) {
                if (msgs[i] instanceof List) {
                    hasList = true;
                    listSize += ((List) msgs[i]).size();
                }
            }

            // Flatten list arguments into a single argument array.
            if (hasList) {
                // msgs.length + listSize is an upper bound on capacity: each list takes one slot
                // in msgs but is replaced by its own elements.
                List<Object> listMsgs = new ArrayList<>(msgs.length + listSize);
                for (int i = 0; i < msgs.length; i++) {
                    if (msgs[i] instanceof List) {
                        for (Object ob : (List) msgs[i]) {
                            listMsgs.add(ob);
                        }
                    } else {
                        listMsgs.add(msgs[i]);
                    }
                }
                msgs = new Object[listMsgs.size()];
                listMsgs.toArray(msgs);
            }
        }
        return BusManager.getInstance().callMethod(action , msgs);
    }

    public void delete() {
        running = false;
    }

    @Deprecated
    public void spin(Handler handler) {

    }

    public boolean isReady() {
        return running;
    }

    public synchronized void killTimer(long timerId) {
        try {
            Logger.logDebugObjects("BusClient-timer" , "killTimer timerId = " + timerId);
            mTimerMap.remove(Long.valueOf(timerId));
        } catch (Exception e) {
            AIJavaException.printException(e);
        }
    }

    public void publish(String action , Object... msgs) {
        BusLog.logSend(this.name + "$publish" , action , msgs);
        BusManager.getInstance().publish(action , msgs);
    }

    @Deprecated
    public boolean publish(Multipart multipart) {
        return true;
    }

    public boolean publishSticky(String action , Object... msgs) {
        BusLog.logSend(this.name + "$publishSticky" , action , msgs);
        BusManager.getInstance().publishSticky(action , msgs);
        return true;
    }

    /**
     * Always returns false, whatever BusManager did.
     */
    public boolean removeSticky(String action) {
        BusManager.getInstance().removeSticky(action);
        return false;
    }

    public synchronized long setTimer(final Runnable task , long delayMillis) {
        // The id is the current time in milliseconds plus a random offset in [0, 1000000), so ids
        // from separate calls differ only by chance.
        final long timerId = System.currentTimeMillis() + (long) (Math.random() * 1000000.0D);
        Logger.logDebugObjects("BusClient-timer" , "setTimer timerId = " + timerId);

        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    // Run only if the timer was not killed in the meantime.
                    Boolean b = mTimerMap.remove(Long.valueOf(timerId));
                    Logger.logDebugObjects("BusClient-timer" , "setTimer b = " + b);
                    // remove returns null when killTimer got there first, so a killed timer never
                    // runs its task; removing here also means each id fires at most once.
                    if (b != null && b.booleanValue()) {
                        task.run();
                    }
                } catch (Exception e) {
                    AIJavaException.printException(e);
                }
            }
        };
        // The entry is stored before posting, so the delayed runnable finds it unless killTimer
        // removes it, even with a delay of 0.
        mTimerMap.put(Long.valueOf(timerId) , Boolean.valueOf(true));
        // Requires mHandler; delayMillis is in milliseconds.
        mHandler.postDelayed(runnable , delayMillis);
        return timerId;
    }

    public void subscribe(String... topics) {
        // The varargs are passed to BusManager as a fixed-size list view.
        BusManager.getInstance().subscribeTopics(this , Arrays.asList(topics));
    }

    public void subscribeCall(String... allowedCallers) {
        BusManager.getInstance().registerCallMethods(this , Arrays.asList(allowedCallers));
    }

    public void unsubscribe(String... topics) {
        BusManager.getInstance().unsubscribeTopics(this , Arrays.asList(topics));
    }

    public void unsubscribeCall(String... reversedCallers) {
        BusManager.getInstance().unregisterCallMethods(this , Arrays.asList(reversedCallers));
    }

    /**
     * Callback contract for delivered messages and incoming calls.
     */
    public static interface Handler {
        void onMessage(String action , Object... msgs) throws Exception;

        RPCResult onCall(String action , Object... msgs) throws Exception;
    }

    public static class BusClientImplementException extends RuntimeException {
        public BusClientImplementException() {
        }

        public BusClientImplementException(String s) {
            super(s);
        }

        public BusClientImplementException(String s , Throwable throwable) {
            super(s , throwable);
        }

        public BusClientImplementException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class BusClientRuntimeException extends RuntimeException {
        public BusClientRuntimeException() {
        }

        public BusClientRuntimeException(String s) {
            super(s);
        }

        public BusClientRuntimeException(String s , Throwable throwable) {
            super(s , throwable);
        }

        public BusClientRuntimeException(Throwable throwable) {
            super(throwable);
        }
    }

    public static class Multipart {
        public ArrayList<Object> parts = new ArrayList<>();

        /**
         * Null entries are skipped, so indexes count only the non-null parts that were added.
         */
        public Multipart addStrings(String... parts) {
            for (String part : parts) {
                if (null != part) {
                    this.parts.add(part);
                }
            }
            return this;
        }

        public Multipart addBytes(byte[]... parts) {
            for (byte[] part : parts) {
                if (null != part) {
                    this.parts.add(part);
                }
            }
            return this;
        }

        public Multipart addAll(List<String> list) {
            synchronized (mLockObj) {
                for (String item : list) {
                    if (null != item) {
                        parts.add(item);
                    }
                }
                return this;
            }
        }

        public byte[] get(int index) {
            // Returns null when index is past the end or that part is not a byte array; a negative
            // index throws from the list.
            if (index >= parts.size()) {
                return null;
            }
            if (parts.get(index) instanceof byte[]) {
                return (byte[]) parts.get(index);
            }
            Log.e("Multipart" , "get() type is not byte[]");
            return null;
        }

        public String getString(int index) {
            if (index >= parts.size()) {
                return null;
            }
            if (parts.get(index) instanceof String) {
                return (String) parts.get(index);
            }
            Log.e("Multipart" , "getString() type is not String");
            return null;
        }

        public int size() {
            return parts.size();
        }

        public byte[][] toArray(int start , int count) {
            // start must be below size and the count parts must all be there; only the part at
            // start is type-checked. With five byte parts, toArray(1, 3) returns parts 1, 2 and 3.
            if (start < parts.size() && start + count <= parts.size()) {
                if (parts.get(start) instanceof byte[]) {
                    return parts.subList(start , start + count).toArray(new byte[0][]);
                }
                Log.e("Multipart" , "toArray() type is not byte[]");
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * error stays null unless the two-argument constructor is used.
     */
    public static class RPCResult {
        public byte[] retval = null;
        public String error = null;

        public RPCResult(String s) {
            // Null or empty input gives an empty byte array; getBytes uses the platform default
            // charset.
            this.retval = (TextUtils.isEmpty(s) ? "" : s).getBytes();
        }

        public RPCResult(byte[] retval) {
            this.retval = retval;
        }

        public RPCResult(byte[] retval , String error) {
            this.retval = retval;
            this.error = error;
        }

        public String getStringResult() {
            // A null or empty retval gives ""; otherwise the bytes are decoded with the platform
            // default charset.
            return this.retval == null || this.retval.length <= 0 ? "" : new String(this.retval);
        }

    }

}
