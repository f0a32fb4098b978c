/*
 * A client for a local message bus that exchanges length-framed multipart messages over one
 * non-blocking TCP socket. The constructor connects and, when given a name, joins the bus and
 * subscribes to bus events. The thread that built the client owns the socket and must drive it
 * through dispatch. Other threads never touch the socket: send, request and schedule add timer
 * entries and wake the selector, and the owner thread runs those entries inside dispatch or close.
 * Incoming publishes and requests are queued, then handled in dispatch after pending input has
 * been drained.
 */
package com.quavador.bus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

public final class BusClient2 {
    private static String defaultAddress;
    /**
     * Created as a daemon timer in the static block, so it never keeps the JVM alive; it only runs
     * the constructor's connect watchdog.
     */
    private static final Timer timer;
    public static String aihfTag;
    public static String ainTag;
    /**
     * Trace output from Connection is produced only at levels 1 and 2; the default of 3 set in the
     * static block turns it off.
     */
    public static int logLevel;
    /**
     * Orders timer entries by due time, then by sequence number, so entries due in the same
     * millisecond run in the order they were scheduled.
     */
    private Comparator<TimerEntry> timerComparator;
    /**
     * Holds publish messages read while waiting for a response or while draining the socket, until
     * dispatch hands them to the listener.
     */
    private Queue<Message2> pendingTopics;
    private Queue<Message2> pendingRequests;
    /**
     * Guarded by this object's monitor, since schedule may add entries from any thread while the
     * owner thread removes them in dispatch.
     */
    private LinkedList<TimerEntry> timerEntries;
    /**
     * Earliest due time in milliseconds, from nanoTime, among scheduled entries; Long.MAX_VALUE
     * when none are pending.
     */
    private long nextTimerDue;
    /**
     * Incremented for every entry, so each scheduled task gets a unique id starting at 1.
     */
    private long timerSeq;
    private Map<String, FutureTask<Response2>> pendingCallbacks;
    private Runnable keepAliveTask;
    /**
     * Millisecond clock value, from nanoTime divided by 1,000,000, of the last keepalive seen; the
     * watchdog in dispatch compares against it.
     */
    private long lastActiveTime;
    /**
     * Local record of topics already subscribed, used to skip repeat subscribe and unsubscribe
     * requests and to filter publishes in dispatch.
     */
    private Set<String> subscribedTopics;
    /**
     * Scratch list reused by dispatch to run expired timers outside the lock; close also runs
     * anything left in it.
     */
    private List<TimerEntry> expiredTimers;
    /**
     * The constructing thread; only this thread may read or write the socket.
     */
    private Thread ownerThread;
    private String clientName;
    private boolean running;
    /**
     * Set when the socket fails or the keepalive watchdog fires; dispatch rethrows it wrapped in
     * BusException.
     */
    private Exception lastError;
    private Connection connection;

    /**
     * An ordered list of byte-array parts; by convention part 0 holds the type and part 1 the
     * topic or path.
     */
    public static final class Message2 {
        private ArrayList<byte[]> parts;

        public Message2() {
            this.parts = new ArrayList();
        }

        /**
         * A null string is stored as an empty part, so the part count stays predictable for the
         * receiver.
         */
        public final Message2 add(String... text_s) {
            int i = 0;
            while (true) {
                int i2 = i;
                if (i2 <= 0) {
                    String str = text_s[0];
                    ArrayList arrayList = this.parts;
                    if (str == null) {
                        str = "";
                    }
                    // Converts with the platform default charset, as getString does when reading
                    // back.
                    arrayList.add(str.getBytes());
                    i = i2 + 1;
                } else {
                    return this;
                }
            }
        }

        public final Message2 addBytes(byte[]... raw_s) {
            int i = 0;
            while (true) {
                int i2 = i;
                if (i2 <= 0) {
                    byte[] bArr = raw_s[0];
                    ArrayList arrayList = this.parts;
                    if (bArr == null) {
                        bArr = "".getBytes();
                    }
                    arrayList.add(bArr);
                    i = i2 + 1;
                } else {
                    return this;
                }
            }
        }

        public final Message2 addAll(List<String> in) {
            List<String> localList = in;
            // Locks on the list itself, so a list that another thread shares is not changed while
            // it is being copied.
            synchronized (localList) {
                for (String str : in) {
                    ArrayList arrayList = this.parts;
                    if (str == null) {
                        str = "";
                    }
                    arrayList.add(str.getBytes());
                }
            }
            return this;
        }

        public final int size() {
            return this.parts.size();
        }

        /**
         * Returns null instead of throwing when the index is past the end, which performRequest
         * relies on when a response has no error part.
         */
        public final String getString(int idx) {
            if (idx >= this.parts.size()) {
                return null;
            }
            return new String((byte[]) this.parts.get(idx));
        }

        public final byte[] getPart(int idx) {
            if (idx >= this.parts.size()) {
                return null;
            }
            return (byte[]) this.parts.get(idx);
        }

        /**
         * Returns the parts after type and topic; for a 5-part message with size 5 this yields
         * parts 2, 3 and 4. The message needs at least two parts or subList throws.
         */
        public final byte[][] subParts(int size) {
            return (byte[][]) this.parts.subList(2, size).toArray(new byte[0][]);
        }
    }

    /**
     * Result of a request: error is null on success, otherwise it holds the bus error text or a
     * local failure message.
     */
    public static final class Response2 {
        public String error;
        public byte[] payload;

        public Response2(byte[] data) {
            this.payload = null;
            this.error = null;
            this.payload = data;
        }

        public Response2(byte[] data, String err) {
            this.payload = null;
            this.error = null;
            this.payload = data;
            this.error = err;
        }
    }

    public static final class BusException extends RuntimeException {
        public BusException(Throwable reason) {
            super(reason);
        }

        public BusException() {
            super();
        }

        public BusException(String msg) {
            super(msg);
        }
    }

    /**
     * Wraps one socket channel and its selector. Reads and writes share a single buffer of
     * bufferSize bytes, so a message is always fully written or read before the next one starts.
     */
    public static final class Connection {
        private Selector selector;
        private SelectionKey selectionKey;
        private ByteBuffer buffer;
        private byte[] crlf;
        private String host;
        private int bufferSize;
        private StringBuilder lineBuilder;
        private SocketChannel channel;
        /**
         * Set by connect once the TCP handshake has completed.
         */
        private boolean connected;

        public Connection(String host, int bufferSize) {
            this.connected = false;
            this.crlf = "\r\n".getBytes();
            this.host = null;
            // The host string is only used as a label in trace lines; the actual address comes
            // from connect.
            this.host = host == null ? "????" : host;
            // Zero or a negative size falls back to 8192 bytes.
            this.bufferSize = bufferSize <= 0 ? 8192 : bufferSize;
        }

        public final boolean isConnected() {
            return this.connected;
        }

        /**
         * Marks keepalives and high-rate audio publishes, such as vad.speech or topics ending in
         * pcm or volume, as selected. Selected messages are logged only at level 1, under the
         * verbose tag. Other messages are logged at levels 1 and 2 under the debug tag.
         */
        private void traceMessage(char dir, Message2 msg) {
            boolean selected = false;
            if (msg.size() == 1) {
                if (msg.getString(0).equals("keepalive")) {
                    selected = true;
                }
            }
            if (msg.size() > 2) {
                String type = msg.getString(0);
                String topic = msg.getString(1);
                if (type.equals("publish")) {
                    if (topic.equals("vad.speech") || topic.equals("vad.volume") || topic.endsWith("pcm") || topic.endsWith("volume")) {
                        selected = true;
                    }
                }
            }
            if ((selected && logLevel == 1) || (!selected && logLevel <= 2)) {
                this.lineBuilder.delete(0, this.lineBuilder.length());
                this.lineBuilder.append(this.host).append("\t").append(dir).append("\t");
                for (int i = 0; i < msg.size(); i++) {
                    byte[] partRaw = msg.getPart(i);
                    // Large parts are summarised to keep log lines short: a 320-byte part prints
                    // as "...#320".
                    this.lineBuilder.append(new String(partRaw.length > 200 ? "...#" + partRaw.length : new String(partRaw))).append(" ");
                }
                if (selected) {
                    Logger.verbose(aihfTag, this.lineBuilder.toString());
                } else {
                    Logger.debug(ainTag, this.lineBuilder.toString());
                }
                this.lineBuilder.delete(0, this.lineBuilder.length());
            }
        }

        /**
         * Reads one message. Each part arrives as a decimal length line, the bytes and a trailing
         * line break, and an empty line ends the message. For example, "7\r\nrequest\r\n\r\n"
         * gives a one-part message.
         */
        public final Message2 receive() throws IOException {
            Message2 msg = new Message2();
            while (true) {
                String strlen = readLine();
                if (strlen.length() == 0) {
                    break;
                }
                int len;
                try {
                    len = Integer.parseInt(strlen);
                } catch (NumberFormatException err) {
                    throw new IOException("invalid length: " + strlen);
                }
                if (len < 0) {
                    throw new IOException("invalid length: " + strlen);
                }
                // Payload is read in chunks no larger than the buffer. With an 8192-byte buffer, a
                // 20000-byte part is read as 8192, 8192 and 3616 bytes.
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, this.buffer.capacity()));
                int stillneed = len;
                while (stillneed > 0) {
                    int thisneed;
                    if (stillneed > this.buffer.capacity()) {
                        thisneed = this.buffer.capacity();
                    } else {
                        thisneed = stillneed;
                    }
                    this.buffer.clear();
                    this.buffer.limit(thisneed);
                    while (true) {
                        // The channel is non-blocking, so a read may return fewer bytes; the loop
                        // waits in the selector until the chunk is full.
                        if (this.channel.read(this.buffer) == -1) {
                            throw new IOException("EOF");
                        }
                        if (this.buffer.position() == thisneed) {
                            break;
                        }
                        selectWithTimeout(-1);
                    }
                    this.buffer.flip();
                    out.write(this.buffer.array(), this.buffer.arrayOffset(), thisneed);
                    stillneed -= thisneed;
                }
                this.buffer.clear();
                byte[] data = out.toByteArray();
                msg.addBytes(data);
                // Consumes the line break that follows the part's bytes.
                readLine();
            }
            if (logLevel <= 2) {
                traceMessage('>', msg);
            }
            return msg;
        }

        /**
         * Copies data into the shared buffer and drains it to the socket whenever it fills. Bytes
         * left over stay buffered unless flush is true, so a whole message can be sent in as few
         * writes as possible.
         */
        private void writeBytes(byte[] data, boolean flush) throws IOException {
            int len = data.length;
            int remain = data.length;
            while (remain > 0) {
                int thisput;
                if (remain > this.buffer.remaining()) {
                    thisput = this.buffer.remaining();
                } else {
                    thisput = remain;
                }
                this.buffer.put(data, len - remain, thisput);
                if (!this.buffer.hasRemaining()) {
                    this.buffer.flip();
                    // A non-blocking write may accept only part of the buffer, so the loop waits
                    // for writability before each attempt.
                    while (this.buffer.hasRemaining()) {
                        waitWritable();
                        this.channel.write(this.buffer);
                    }
                    this.buffer.clear();
                }
                remain -= thisput;
            }
            if (flush) {
                this.buffer.flip();
                while (this.buffer.hasRemaining()) {
                    waitWritable();
                    this.channel.write(this.buffer);
                }
                this.buffer.clear();
            }
        }

        public final void transmit(Message2 msg) throws IOException {
            // Discards any leftover read state, because the same buffer is reused for output.
            this.buffer.clear();
            for (int i = 0; i < msg.size(); i++) {
                byte[] partRaw = msg.getPart(i);
                writeBytes(String.valueOf(partRaw.length).getBytes(), false);
                writeBytes(this.crlf, false);
                writeBytes(partRaw, false);
                writeBytes(this.crlf, false);
            }
            // The final empty line marks the end of the message, and flushing pushes out
            // everything still buffered.
            writeBytes(this.crlf, true);
            if (logLevel <= 2) {
                traceMessage('<', msg);
            }
        }

        /**
         * Reads one byte at a time by limiting the buffer to one more position, so no bytes of the
         * next part are consumed. The last two bytes are dropped as the line break, which assumes
         * CRLF endings. End of stream becomes an IOException.
         */
        private String readLine() throws IOException {
            this.buffer.clear();
            while (true) {
                this.buffer.limit(this.buffer.position() + 1);
                int readret = this.channel.read(this.buffer);
                if (readret == -1) {
                    throw new IOException("EOF");
                }
                if (readret == 0) {
                    selectWithTimeout(-1);
                } else if (this.buffer.get(this.buffer.position() - 1) == '\n') {
                    break;
                }
            }
            byte[] data = new byte[(this.buffer.position() - 2)];
            this.buffer.flip();
            this.buffer.get(data);
            this.buffer.clear();
            return new String(data);
        }

        /**
         * Expects "host:port". The channel is put in non-blocking mode before connecting, so the
         * handshake usually finishes through the selector, which waits up to 3000 ms for it.
         */
        public final void connect(String uri) throws IOException, TimeoutException {
            String[] node = uri.split(":");
            String addr = node[0];
            int port = Integer.parseInt(node[1]);
            this.channel = SocketChannel.open();
            this.channel.configureBlocking(false);
            this.channel.socket().setKeepAlive(true);
            this.channel.socket().setTcpNoDelay(true);
            this.channel.socket().setReuseAddress(true);
            this.channel.socket().setSoTimeout(3000);
            try {
                this.selector = Selector.open();
                this.connected = this.channel.connect(new InetSocketAddress(addr, port));
            } catch (Exception err) {
                err.printStackTrace();
            }
            if (!this.connected) {
                this.selectionKey = this.channel.register(this.selector, SelectionKey.OP_CONNECT);
                this.selector.select(3000);
                if (this.selectionKey.isValid() && this.selectionKey.isConnectable()) {
                    if (this.channel.finishConnect()) {
                        this.connected = true;
                    }
                }
            }
            if (!this.connected) {
                throw new IOException("not available");
            }
            if (this.selectionKey == null) {
                this.selectionKey = this.channel.register(this.selector, SelectionKey.OP_READ);
            }
            // The shared buffer and trace builder exist only after a successful connect; transmit
            // and receive rely on them.
            this.buffer = ByteBuffer.allocate(this.bufferSize);
            this.lineBuilder = new StringBuilder();
        }

        /**
         * Checks without blocking whether data is waiting. The key is removed from the selected
         * set so the next select reports it again.
         */
        public final boolean pollReadable() throws IOException {
            if (!this.selectionKey.isValid()) {
                return false;
            }
            // Interest 1 is OP_READ.
            this.selectionKey.interestOps(1);
            int ret = this.selector.selectNow();
            if (ret > 0) {
                this.selector.selectedKeys().remove(this.selectionKey);
            }
            return ret > 0;
        }

        /**
         * Makes a blocked select in the owner thread return, so dispatch can notice new timers
         * scheduled from other threads.
         */
        public final void wakeup() {
            this.selector.wakeup();
        }

        /**
         * A timeout of 0 polls, -1 blocks until readable or woken, and any other value waits that
         * many milliseconds. Returns true only when the channel became readable.
         */
        public final boolean selectWithTimeout(long timeout) throws IOException {
            int ret;
            if (!this.selectionKey.isValid()) {
                return false;
            }
            this.selectionKey.interestOps(1);
            if (timeout == 0) {
                ret = this.selector.selectNow();
            } else if (timeout == -1) {
                ret = this.selector.select(0);
            } else {
                ret = this.selector.select(timeout);
            }
            if (ret > 0) {
                this.selector.selectedKeys().remove(this.selectionKey);
            }
            return ret > 0;
        }

        private boolean waitWritable() throws IOException {
            if (!this.selectionKey.isValid()) {
                return false;
            }
            // Interest 4 is OP_WRITE; it blocks until the socket accepts more data.
            this.selectionKey.interestOps(4);
            int retval = this.selector.select(0);
            if (retval > 0) {
                this.selector.selectedKeys().remove(this.selectionKey);
            }
            return retval > 0;
        }

        /**
         * Closing errors are swallowed so that both the channel and the selector get a close
         * attempt.
         */
        public final void disconnect() {
            try {
                if (this.channel != null) {
                    this.channel.close();
                }
            } catch (Exception ignore) {
            }
            try {
                if (this.selector != null) {
                    this.selector.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Logs through android.util.Log when that class exists. It finds the five methods by
     * reflection, so this class compiles and runs without Android.
     */
    static final class Logger {
        private static Method verboseMethod;
        private static Method debugMethod;
        private static Method infoMethod;
        private static Method warnMethod;
        private static Method errorMethod;

        static {
            Method method;
            Method method2;
            Method method3;
            Method method4;
            Method method5 = null;
            try {
                // Off Android the lookup throws, the exception is swallowed and the method fields
                // stay null, which makes logWith fall back to standard output.
                Class<?> LOG = Class.forName("android.util.Log");
                if (LOG != null) {
                    method = LOG.getMethod("v", new Class[]{String.class, String.class});
                } else {
                    method = null;
                }
                verboseMethod = method;
                if (LOG != null) {
                    method2 = LOG.getMethod("d", new Class[]{String.class, String.class});
                } else {
                    method2 = null;
                }
                debugMethod = method2;
                if (LOG != null) {
                    method3 = LOG.getMethod("i", new Class[]{String.class, String.class});
                } else {
                    method3 = null;
                }
                infoMethod = method3;
                if (LOG != null) {
                    method4 = LOG.getMethod("w", new Class[]{String.class, String.class});
                } else {
                    method4 = null;
                }
                warnMethod = method4;
                if (LOG != null) {
                    method5 = LOG.getMethod("e", new Class[]{String.class, String.class});
                }
                errorMethod = method5;
            } catch (Exception e) {
            }
        }

        /**
         * With no method found the text goes to standard output without its tag. At logLevel 1 the
         * message is prefixed with a seconds timestamp from nanoTime. Failures while invoking are
         * ignored.
         */
        private static void logWith(Method m, String tag, String text) {
            if (m != null) {
                try {
                    if (BusClient2.logLevel == 1) {
                        m.invoke(null, new Object[]{tag, (System.nanoTime() / 1.0E9f) + "\t" + text});
                        return;
                    }
                    m.invoke(null, new Object[]{tag, text});
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            System.out.println(text);
        }

        public static void verbose(String tag, String text) {
            logWith(verboseMethod, tag, text);
        }

        public static void debug(String tag, String text) {
            logWith(debugMethod, tag, text);
        }

        public static void info(String tag, String text) {
            logWith(infoMethod, tag, text);
        }

        public static void warn(String tag, String text) {
            logWith(warnMethod, tag, text);
        }

        public static void error(String tag, String text) {
            logWith(errorMethod, tag, text);
        }
    }

    /**
     * Unlike other exceptions, dispatch lets this one pass through unchanged instead of recording
     * it as lastError.
     */
    public static final class StopException extends RuntimeException {
        public StopException() {
            super();
        }
    }

    /**
     * One scheduled task with its due time in milliseconds and the sequence number that schedule
     * returned for it.
     */
    static final class TimerEntry {
        private Runnable task;
        long due;
        long seq;

        public TimerEntry(long seq, Runnable task, long due) {
            this.due = 0;
            this.seq = 0;
            this.seq = seq;
            this.task = task;
            this.due = due;
        }
    }

    /**
     * Receives the topic and the parts after type and topic of a subscribed publish message.
     */
    public interface TopicListener {
        void onTopic(String topic, byte[]... parts) throws Exception;
    }

    static {
        try {
            System.setProperty("java.net.perferIPv4Stack", "true");
            System.setProperty("java.net.perferIPv6Addresses", "false");
        } catch (Exception ignore) {
        }
        // Used by the no-argument constructor, which also passes a null name, so no join request
        // is sent.
        defaultAddress = "127.0.0.1:50001";
        timer = new Timer(true);
    }

    private BusClient2(byte b) {
        this(null, defaultAddress, 0);
    }

    public BusClient2() {
        this((byte) 0);
    }

    /**
     * Connects and, for a non-empty name, sends a join request with the full name and subscribes
     * to bus.event. A watchdog closes the socket if this takes over 3000 ms. Any failure closes
     * the client and surfaces as BusException.
     */
    public BusClient2(String name, String address, int bufsize) {
        this.clientName = null;
        this.running = true;
        this.lastError = null;
        this.connection = null;
        this.pendingRequests = new LinkedList();
        this.pendingTopics = new LinkedList();
        this.timerEntries = new LinkedList();
        this.nextTimerDue = Long.MAX_VALUE;
        this.timerSeq = 0;
        this.pendingCallbacks = new Hashtable();
        this.subscribedTopics = Collections.synchronizedSet(new HashSet());
        this.expiredTimers = new LinkedList();
        this.timerComparator = new Comparator<TimerEntry>() {
            public final int compare(TimerEntry o1, TimerEntry o2) {
                if (o1.due > o2.due) {
                    return 1;
                }
                if (o1.due == o2.due) {
                    if (o1.seq > o2.seq) {
                        return 1;
                    }
                    if (o1.seq == o2.seq) {
                        return 0;
                    }
                    return -1;
                }
                return -1;
            }
        };
        // Fixes the owner thread; every later socket access must happen on this thread.
        this.ownerThread = Thread.currentThread();
        String rawName = name;
        if (rawName == null || rawName.equals("")) {
            name = "????";
        } else {
            // Only the text before the first comma becomes the client name: "asr,extra" gives
            // "asr", while the join request still carries the full string.
            name = rawName.split(",")[0];
        }
        this.clientName = name;
        this.connection = new Connection(this.clientName, bufsize);
        final TimerTask task = new TimerTask() {
            public final void run() {
                Logger.info(BusClient2.ainTag, BusClient2.this.clientName + "\t create timeout, force close");
                try {
                    if (BusClient2.this.connection != null) {
                        BusClient2.this.connection.disconnect();
                    }
                } catch (Exception ignore) {
                    return;
                }
            }
        };
        // If connecting or joining hangs, disconnecting from the timer thread makes the blocked
        // call fail, and the catch below turns that into BusException.
        timer.schedule(task, 3000);
        try {
            this.connection.connect(address);
            if (!(rawName == null || rawName.equals(""))) {
                String[] nametopic = new String[]{rawName};
                // The constructor runs on the owner thread, so the request is performed directly
                // here and blocks until the response arrives.
                Response2 result = performRequest(new Message2().add("request").add("/bus/join").add(nametopic));
                if (result.error != null) {
                    close();
                    throw new BusException(result.error);
                }
                subscribe("bus.event");
            }
        } catch (Exception err) {
            Logger.warn(ainTag, this.clientName + "\tcreate failed: " + err.getMessage());
            close();
            if (err instanceof BusException) {
                throw ((BusException) err);
            }
            throw new BusException("unavailable");
        } finally {
            // Cancelled on every path, so a client that has finished being built is never
            // disconnected by the watchdog.
            task.cancel();
        }
        Logger.info(ainTag, this.clientName + "\tcreated");
    }

    /**
     * Runs every pending and expired timer task before disconnecting. Because running is already
     * false, a FutureTask queued by performRequest from another thread completes with a "not
     * running" response instead of leaving its caller blocked. The connection is cleared even if a
     * task throws.
     */
    public final void close() {
        try {
            this.running = false;
            this.pendingTopics.clear();
            this.pendingRequests.clear();
            synchronized (this) {
                int i;
                for (i = 0; i < this.timerEntries.size(); i++) {
                    ((TimerEntry) this.timerEntries.get(i)).task.run();
                }
                this.timerEntries.clear();
                for (i = 0; i < this.expiredTimers.size(); i++) {
                    ((TimerEntry) this.expiredTimers.get(i)).task.run();
                }
                this.expiredTimers.clear();
            }
            if (this.connection != null) {
                if (this.connection.isConnected()) {
                    Logger.info(ainTag, this.clientName + "\tdeleted");
                }
                this.connection.disconnect();
            }
        } catch (RuntimeException err) {
            Logger.warn(ainTag, "ignore runtime exception: " + err.getMessage());
        } finally {
            if (this.connection != null) {
                this.connection.disconnect();
            }
            this.connection = null;
        }
    }

    /**
     * Only topics not already in subscribedTopics are sent, so subscribing twice costs one
     * request.
     */
    public final void subscribe(String... topic) {
        List<String> sent = new ArrayList<String>();
        synchronized (this.subscribedTopics) {
            for (int i = 0; i < topic.length; i++) {
                String text = topic[i];
                if (!this.subscribedTopics.contains(text)) {
                    this.subscribedTopics.add(text);
                    sent.add(text);
                }
            }
        }
        if (sent.size() > 0) {
            // The topics follow the path as extra parts of the request message.
            requestWithArgs("/bus/subscribe", sent);
        }
    }

    /**
     * Only topics currently recorded as subscribed are sent to the bus.
     */
    public final void unsubscribe(String... topic) {
        List<String> sent = new ArrayList<String>();
        synchronized (this.subscribedTopics) {
            for (int i = 0; i < topic.length; i++) {
                String text = topic[i];
                if (this.subscribedTopics.contains(text)) {
                    this.subscribedTopics.remove(text);
                    sent.add(text);
                }
            }
        }
        if (sent.size() > 0) {
            requestWithArgs("/bus/unsubscribe", sent);
        }
    }

    /**
     * On the owner thread this writes immediately, and a write failure stops the client. From
     * another thread it only queues a timer that repeats the call on the owner thread, so true
     * there means queued, not delivered.
     */
    public final boolean send(final Message2 message) {
        if (!this.running) {
            Logger.error(ainTag, "bus client is not running");
            return false;
        } else if (Thread.currentThread().equals(this.ownerThread)) {
            try {
                if (this.connection != null) {
                    this.connection.transmit(message);
                }
                return true;
            } catch (IOException ex) {
                this.running = false;
                this.lastError = ex;
                return false;
            }
        } else {
            schedule(new Runnable() {
                public final void run() {
                    BusClient2.this.send(message);
                }
            }, 0);
            return true;
        }
    }

    /**
     * The response payload comes from part 1 and the error from part 2 of the bus reply.
     */
    public final Response2 request(String topic) {
        return performRequest(new Message2().add("request").add(topic));
    }

    private Response2 requestWithArgs(String topic, List<String> args) {
        return performRequest(new Message2().add("request").add(topic).addAll(args));
    }

    /**
     * On the owner thread this writes the request and reads until a response arrives. On any other
     * thread it queues a FutureTask and blocks until the owner thread runs it from dispatch or
     * close. Until then the caller waits without limit.
     */
    private Response2 performRequest(final Message2 message) {
        if (!this.running) {
            Logger.error(ainTag, "bus client is not running");
            return new Response2(null, "bus client is not running");
        } else if (Thread.currentThread().equals(this.ownerThread)) {
            try {
                this.connection.transmit(message);
                // Queue everything that arrives before the response
                while (true) {
                    Message2 response = this.connection.receive();
                    String type = response.getString(0);
                    if (type.equals("publish")) {
                        this.pendingTopics.offer(response);
                    } else if (type.equals("response")) {
                        // When the reply has no part 2, getString returns null, so the error is
                        // null and the request counts as successful.
                        return new Response2(response.getPart(1), response.getString(2));
                    } else {
                        if (type.equals("request")) {
                            this.pendingRequests.offer(response);
                        } else if (type.equals("keepalive")) {
                            // Keepalives seen while waiting still refresh the watchdog clock, so a
                            // long request does not trip the loss check.
                            this.lastActiveTime = System.nanoTime() / 1000000L;
                        }
                    }
                }
            } catch (IOException ex) {
                this.running = false;
                this.lastError = ex;
                // After an I/O failure running is false, so later requests return an error at
                // once.
                return new Response2(null, ex.getMessage());
            }
        } else {
            FutureTask<Response2> task = new FutureTask<Response2>(new Callable<Response2>() {
                public final Response2 call() throws Exception {
                    return BusClient2.this.performRequest(message);
                }
            });
            schedule(task, 0);
            try {
                return (Response2) task.get();
            } catch (Exception ex) {
                return new Response2(null, "timer future get error: " + ex.getMessage());
            }
        }
    }

    /**
     * Reads fields without locking, so the counts are a snapshot that may be slightly out of date
     * when other threads schedule work.
     */
    public final void dump(PrintWriter writer) {
        writer.println("DUMP OF CLIENT " + this.clientName + ":");
        writer.println("running: " + this.running);
        writer.println("runningErr: " + (this.lastError == null ? "null" : this.lastError.getMessage()));
        Connection conn = this.connection;
        writer.println("socket connect: " + (conn != null && conn.isConnected()));
        writer.println("socket bufsize: " + (conn == null ? "null" : String.valueOf(conn.bufferSize)));
        writer.println("pending RPC: " + this.pendingRequests.size());
        writer.println("pending Topic: " + this.pendingTopics.size());
        writer.println("pending Timer: " + this.timerEntries.size());
        // Copied into a list only to print the set's contents.
        writer.println("subscribed Topics: " + new ArrayList(this.subscribedTopics).toString());
        writer.println();
    }

    /**
     * Event loop; it must run on the owner thread and returns only after the client stops. Each
     * pass drains the socket into the queues, answers requests, delivers publishes and then runs
     * timers that are due. Any recorded error is rethrown as BusException when the loop ends.
     */
    public final void dispatch(TopicListener listener) {
        if (!Thread.currentThread().equals(this.ownerThread)) {
            throw new RuntimeException("not thread safe");
        }
        this.lastActiveTime = System.nanoTime() / 1000000L;
        // Watchdog that reschedules itself every 3000 ms. If no keepalive has been seen for more
        // than 10000 ms, it stops the loop with a "connection lost" error.
        this.keepAliveTask = new Runnable() {
            public final void run() {
                if ((System.nanoTime() / 1000000L) - BusClient2.this.lastActiveTime > 10000) {
                    BusClient2.this.running = false;
                    BusClient2.this.lastError = new RuntimeException("connection lost");
                    return;
                }
                BusClient2.this.schedule(BusClient2.this.keepAliveTask, 3000);
            }
        };
        schedule(this.keepAliveTask, 3000);
        try {
            while (this.running) {
                // Receive until there is queued work, a due timer or the select times out
                while (true) {
                    long now = System.nanoTime() / 1000000L;
                    // Reads while data is waiting. With nothing to read, the loop leaves as soon
                    // as a timer is due or a queue has work. Otherwise it blocks until data
                    // arrives or the next timer is due: a timer due in 250 ms gives a 250 ms wait,
                    // and with no timers it waits until woken.
                    if (!this.connection.pollReadable() && ((this.timerEntries.size() > 0 && now >= this.nextTimerDue)
                            || !this.pendingRequests.isEmpty() || !this.pendingTopics.isEmpty()
                            || !this.connection.selectWithTimeout(this.timerEntries.size() > 0 ? this.nextTimerDue - now : -1))) {
                        break;
                    }
                    Message2 raw = this.connection.receive();
                    String type = raw.getString(0);
                    if (type.equals("publish")) {
                        this.pendingTopics.offer(raw);
                    } else if (type.equals("request")) {
                        this.pendingRequests.offer(raw);
                    } else if (type.equals("keepalive")) {
                        this.lastActiveTime = System.nanoTime() / 1000000L;
                    }
                }
                while (!this.pendingRequests.isEmpty() && this.running) {
                    Message2 request = (Message2) this.pendingRequests.poll();
                    // A request to "/<clientName>/exit" is acknowledged and ends the loop; with
                    // client name "asr" the path is "/asr/exit".
                    if (new String(request.getPart(1)).equals("/" + this.clientName + "/exit")) {
                        try {
                            this.connection.transmit(new Message2().add("response"));
                        } catch (Exception ignore) {
                        }
                        this.running = false;
                        Logger.info(ainTag, this.clientName + "\texit");
                    } else if (listener == null) {
                        // Without a listener every request gets a reply with an empty payload and
                        // a "not implement" error.
                        this.connection.transmit(new Message2().add("response").add("").add("not implement"));
                    } else {
                        // The request is read but only acknowledged, not passed to the listener
                        request.getString(1);
                        request.subParts(request.size());
                        this.connection.transmit(new Message2().add("response"));
                    }
                }
                // Publishes are delivered only while no new input is waiting, so pending socket
                // data is read first and the queues stay in arrival order.
                while (!this.pendingTopics.isEmpty() && this.running && !this.connection.pollReadable()) {
                    String topic;
                    Message2 message = (Message2) this.pendingTopics.poll();
                    if (listener != null) {
                        topic = message.getString(1);
                        FutureTask<Response2> task;
                        if (this.pendingCallbacks.size() <= 0 || !this.pendingCallbacks.containsKey(topic)) {
                            // Publishes for topics not in subscribedTopics are dropped, which also
                            // covers messages still arriving after an unsubscribe.
                            if (this.subscribedTopics.contains(topic)) {
                                listener.onTopic(message.getString(1), message.subParts(message.size()));
                            } else if (logLevel <= 1) {
                                Logger.verbose(ainTag, this.clientName + "\tdiscard unsubscribing topic: " + topic);
                            }
                            if (logLevel <= 1) {
                                if (topic.equals("vad.speech") || topic.equals("vad.volume") || topic.endsWith("pcm") || topic.endsWith("volume")) {
                                    Logger.verbose(aihfTag, this.clientName + "\t-\thandle\t\t" + topic);
                                } else {
                                    Logger.verbose(ainTag, this.clientName + "\t-\thandle\t\t" + topic);
                                }
                            }
                        } else {
                            task = (FutureTask) this.pendingCallbacks.get(topic);
                            new Response2(message.getPart(2));
                            task.run();
                        }
                    }
                }
                long nownow = System.nanoTime() / 1000000L;
                // Due entries are moved out under the lock, and nextTimerDue is recomputed from
                // those that remain. They are then sorted and run outside the lock, so tasks may
                // call schedule and other threads can keep adding entries meanwhile.
                if (this.nextTimerDue <= nownow) {
                    this.nextTimerDue = Long.MAX_VALUE;
                    this.expiredTimers.clear();
                    synchronized (this) {
                        Iterator<TimerEntry> itTimer = this.timerEntries.iterator();
                        while (itTimer.hasNext()) {
                            TimerEntry next = (TimerEntry) itTimer.next();
                            if (next.due <= nownow) {
                                itTimer.remove();
                                this.expiredTimers.add(next);
                            } else if (next.due < this.nextTimerDue) {
                                this.nextTimerDue = next.due;
                            }
                        }
                    }
                    Collections.sort(this.expiredTimers, this.timerComparator);
                    Iterator<TimerEntry> itExpiredTimer = this.expiredTimers.iterator();
                    // Once a task clears running, the rest of this batch is not run here; close
                    // runs whatever is left in expiredTimers.
                    while (itExpiredTimer.hasNext() && this.running) {
                        TimerEntry entry = (TimerEntry) itExpiredTimer.next();
                        itExpiredTimer.remove();
                        entry.task.run();
                    }
                    if (this.running) {
                        this.expiredTimers.clear();
                    }
                }
            }
        } catch (StopException err) {
            // Passed up unchanged and without setting lastError, so the caller can tell a
            // deliberate stop from a failure.
            throw err;
        } catch (Exception err2) {
            this.running = false;
            this.lastError = err2;
        }
        if (this.lastError != null) {
            // A loop that ends through an exit request, with no error recorded, returns normally.
            throw new BusException(this.lastError);
        }
    }

    /**
     * Adds a task due delay milliseconds from now and returns its sequence id, or -1 when the
     * client is not running. Calls from other threads wake the selector, so a blocked dispatch
     * recomputes its wait.
     */
    public final synchronized long schedule(Runnable task, long delay) {
        long j;
        if (this.running) {
            long due = (System.nanoTime() / 1000000L) + delay;
            // Lowering nextTimerDue here is what lets dispatch's select time out in time for the
            // new entry.
            if (due < this.nextTimerDue) {
                this.nextTimerDue = due;
            }
            j = this.timerSeq + 1;
            this.timerSeq = j;
            this.timerEntries.add(new TimerEntry(j, task, due));
            if (!Thread.currentThread().equals(this.ownerThread)) {
                if (this.connection != null) {
                    this.connection.wakeup();
                }
            }
        } else {
            Logger.error(ainTag, "bus client is not running");
            j = -1;
        }
        return j;
    }

    /**
     * Clears running, so dispatch leaves its loop at the next check of the flag.
     */
    public final void stop() {
        schedule(new Runnable() {
            public final void run() {
            }
        }, 0);
        this.running = false;
        Connection conn = this.connection;
        if (conn != null) {
            conn.wakeup();
        }
    }

    static {
        aihfTag = "AIHF-BusClient ";
        ainTag = "AIN-BusClient ";
        // Level 3 disables message tracing, since traceMessage prints only at levels 1 and 2.
        logLevel = 3;
    }
}
