/*
 * Batches log lines and appends them to a dated file using two background threads. enqueue formats
 * each record and adds it to pendingRecords under the instance lock. FlushThread polls that list,
 * merges records into chunks and offers them to the blocking queue. WriteTask takes chunks off the
 * queue, groups them and appends each group to the file for the current day. Both threads start in
 * the constructor and loop endlessly, getInstance creates the one instance lazily, and nothing is
 * buffered or written while the static enabled flag is false, its default.
 */
package app.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class FileLogger {
    private static FileLogger instance;
    /**
     * Checked by enqueue and every write helper, and by AppLog.appendToLog; since it starts false,
     * it must be set true before any file output happens.
     */
    public static boolean enabled;
    private String dirPath = null;
    private String fileSuffix = null;
    /**
     * Hand-off from FlushThread to WriteTask, holding merged StringBuffer chunks.
     */
    private BlockingQueue queue = null;
    /**
     * Formatted StringBuffer lines waiting to be merged; add and removeFirst both run while
     * holding this instance's lock.
     */
    private LinkedList pendingRecords = null;
    private Thread writerThread = null;
    private FileLogger.FlushThread flushThread = null;

    private FileLogger(String dirPath, String fileSuffix) {
        this.dirPath = dirPath;
        this.fileSuffix = fileSuffix;
        if (this.writerThread == null) {
            // The queue and list are created before the writer thread starts, because its loop
            // reads the queue at once.
            this.queue = new LinkedBlockingQueue();
            this.pendingRecords = new LinkedList();
            Runnable writeTask = new FileLogger.WriteTask();
            this.writerThread = new Thread(writeTask);
            this.writerThread.start();
        }

        if (this.flushThread == null) {
            this.flushThread = new FileLogger.FlushThread();
            this.flushThread.start();
        }

    }

    private void ensureFile(String path) {
        if (enabled) {
            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException ignored) {
                }
            }

        }
    }

    /**
     * Only the first call's dirPath and fileSuffix are used; later calls get the same instance
     * whatever they pass.
     */
    public static FileLogger getInstance(String dirPath, String fileSuffix) {
        if (instance == null) {
            instance = new FileLogger(dirPath, fileSuffix);
        }

        return instance;
    }

    private static void appendToFile(String path, String text) {
        if (enabled) {
            try {
                // Opened in append mode and closed in finally, so the file is released even when
                // the write fails; I/O errors are dropped.
                FileWriter writer = new FileWriter(path, true);
                try {
                    writer.write(text);
                } finally {
                    writer.close();
                }
            } catch (IOException ignored) {
            }

        }
    }

    private void writeBatch(String text) {
        if (enabled) {
            // The date is read when the batch is written, so text goes to dirPath + "yyyy-MM-dd-"
            // + fileSuffix for the day of writing; with AppLog's suffix the name is
            // <dir><date>-qmdd_log.txt.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-");
            String date = dateFormat.format(new Date(System.currentTimeMillis()));
            String path = this.dirPath + date + this.fileSuffix;
            this.ensureFile(path);
            appendToFile(path, text);
        }
    }

    public synchronized void enqueue(LogRecord record) {
        if (enabled) {
            StringBuffer line = new StringBuffer();
            // Each line starts with a newline; with AppLog's timestamp it reads "\n[yyyy-MM-dd
            // HH:mm:ss] =>tag d--> text". This StringBuffer may later serve as FlushThread's merge
            // buffer.
            line.append("\n").append(record.getTime()).append("=>").append(record.getTag()).append(" ").append(record.getMessage());
            this.pendingRecords.add(line);
        }
    }

    /**
     * Runs on the writer thread: it blocks on the queue, then writes everything gathered in one
     * append.
     */
    class WriteTask implements Runnable {
        WriteTask() {
        }

        public void run() {
            StringBuffer batch = new StringBuffer();

            while (true) {
                int count = 0;

                while (true) {
                    try {
                        // Collect up to 10 chunks, or whatever is queued right now, then write them out
                        while (true) {
                            StringBuffer chunk = (StringBuffer) FileLogger.this.queue.take();
                            if (chunk == null) {
                                continue;
                            }

                            if (batch == null) {
                                batch = new StringBuffer();
                            }

                            batch.append(chunk);
                            // Stops at 10 chunks or as soon as the queue is drained; with 3 chunks
                            // queued all three are written together, while 15 give a batch of 10
                            // and then one of 5.
                            if (++count == 10 || FileLogger.this.queue.size() == 0) {
                                break;
                            }
                        }

                        if (batch.length() > 0) {
                            FileLogger.this.writeBatch(batch.toString());
                            // A new buffer is made when the next chunk arrives, since the written
                            // text is dropped here.
                            batch = null;
                        }
                        break;
                    } catch (InterruptedException e) {
                        // After an interruption or any other error, the inner loop retries with
                        // the same batch and count, so text already collected is kept.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Merges pending records into chunks of at most 10 records, or just over 5160 chars, and hands
     * them to the writer queue.
     */
    class FlushThread extends Thread {
        boolean running = false;

        public FlushThread() {
            // Ensures the list exists, so run can remove from it.
            if (FileLogger.this.pendingRecords == null) {
                FileLogger.this.pendingRecords = new LinkedList();
            }

        }

        public void run() {
            StringBuffer buffer = null;

            while (true) {
                int count = 0;

                while (true) {
                    // There is work when the buffer holds unsent text or records are pending;
                    // otherwise the thread sleeps 5 seconds below and checks again.
                    if (buffer != null && buffer.length() != 0 || FileLogger.this.pendingRecords != null && !FileLogger.this.pendingRecords.isEmpty()) {
                        try {
                            if (FileLogger.this.pendingRecords.isEmpty()) {
                                if (buffer == null || buffer.length() == 0) {
                                    continue;
                                }
                            } else {
                                try {
                                    synchronized (FileLogger.this) {
                                        if (buffer == null) {
                                            // The first record's own StringBuffer becomes the
                                            // merge buffer, and later records are appended to it.
                                            buffer = (StringBuffer) FileLogger.this.pendingRecords.removeFirst();
                                        } else {
                                            buffer.append((StringBuffer) FileLogger.this.pendingRecords.removeFirst());
                                        }
                                    }

                                    ++count;
                                } catch (NoSuchElementException e) {
                                    e.printStackTrace();
                                    // If the list emptied between the check and removeFirst,
                                    // forcing count to 10 flushes a partly filled buffer at once;
                                    // with nothing merged yet, the thread waits 10 seconds.
                                    if (count > 0) {
                                        count = 10;
                                    } else {
                                        count = 0;
                                    }

                                    if (count == 0) {
                                        Thread.sleep(10000L);
                                    }
                                }
                            }

                            // Keep merging until 10 records, no more pending, or the buffer grows too large
                            if (count != 10 && FileLogger.this.pendingRecords.size() != 0 && buffer.length() <= 5160) {
                                continue;
                            }

                            if (buffer.length() > 0) {
                                // offer on the unbounded LinkedBlockingQueue does not block, and
                                // it wakes WriteTask from take.
                                FileLogger.this.queue.offer(buffer);
                                buffer = null;
                            }
                        } catch (Exception e) {
                            // Any other error restarts the inner loop and keeps the buffer.
                            continue;
                        }

                        try {
                            // With 25 records pending, chunks of 10, 10 and 5 are sent, with a 1
                            // second pause after each of the first two and 5 seconds after the
                            // last.
                            Thread.sleep(FileLogger.this.pendingRecords == null || FileLogger.this.pendingRecords.isEmpty() ? 5000L : 1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (Exception ignored) {
                        }
                        break;
                    }

                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
