package net.dravevan.business.core;

import com.google.common.collect.Queues;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.NonNull;

import net.dravevan.data.repository.device.JobType;
import net.dravevan.data.schema.zone.ZoneEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a file for writing and reading and managing device output
 */
public class DeviceOutputFile implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(DeviceOutputFile.class);
    /**
     * SimpleDateFormat is not thread-safe. It is used only by convert, which runs on the thread
     * executing run, so run must not execute on two threads at once.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    private static final String FILE_NAME_PREFIX = "device_output_";
    private static final String FILE_EXTENSION = ".log";

    private final Path dirPath;

    /**
     * Serializes writes, create, delete and reads within this instance. It does not guard against
     * other instances or processes using the same file.
     */
    private final Object fileMonitor = new Object();

    /**
     * The queue is unbounded, so write never blocks the caller. Entries still queued when the
     * writer thread is interrupted are never written.
     */
    private final BlockingQueue<Data> queue = Queues.newLinkedBlockingQueue();

    public DeviceOutputFile(@NonNull Path dirPath) {
        this.dirPath = dirPath;
    }

    /**
     * Write device output to the file, this is handled asynchronously, this method
     * does not block the thread so call of this method does not wait for the data
     * to be actually written.
     *
     * @param output   data to write
     * @param address  of the device from which data was received
     * @param zone     where device was found
     * @param jobType  job type - reason for collecting/writing data
     * @param start    timestamp of job start
     * @param duration how long did it take
     */
    public void write(String output, String address, ZoneEntity zone, JobType jobType, long start, long duration) {
        // zone must be non-null. A null output, address, zone UUID, zone number or jobType fails
        // in the builder on the caller's thread, before anything is queued.
        log.trace("Caching device output for device '{}', zone number '{}' job type '{}'", address, zone.getNumber(), jobType);

        // The create flag is taken from the zone at call time. Changing the zone setting later
        // does not affect entries already queued.
        final Data data = Data.builder()
                .zoneUuid(zone.getUuid())
                .address(address)
                .zoneNumber(zone.getNumber())
                .jobType(jobType)
                .text(output)
                .start(start)
                .duration(duration)
                .includeCreateFileOpenOption(zone.isCollectDeviceOutput()) // if true file creation will be attempted
                .build();
        queue.add(data);
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                writeInternal();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the code that owns the thread can still see it.
                Thread.currentThread().interrupt();
                log.debug("Thread has been interrupted, exiting -endless- loop");
                return;
            }
        }
    }

    /**
     * Polls for entry in {@link #queue}
     * and tries to write it to the file.
     * If there is no entry to be written
     * this method will block the calling
     * thread for 2147483647 days.
     *
     * @throws InterruptedException if the operation is interrupted
     */
    private void writeInternal() throws InterruptedException {
        log.trace("Pooling data...");
        // Integer.MAX_VALUE days exceeds Long.MAX_VALUE nanoseconds, which is about 106,751 days.
        // The wait is therefore capped near 292 years, and null is returned only if that elapses.
        final Data data = queue.poll(Integer.MAX_VALUE, TimeUnit.DAYS);
        if (data != null) {
            doWriteInternal(data);
        }
    }

    private void doWriteInternal(Data data) {
        log.trace("Writing data '{}'", data);
        // Each entry is encoded once and written in a single call under the monitor, so entries
        // from this instance never interleave.
        final byte[] bytes = convert(data).getBytes(StandardCharsets.UTF_8);
        final Path file = resolveFilePath(this.dirPath, data.zoneUuid);
        // Without CREATE, writing to a missing file throws NoSuchFileException. That exception is
        // logged below and the entry is lost.
        final OpenOption[] openOptions = resolveOpenOptions(data);
        log.trace("Writing '{}' byte(s) to the file '{}' using open options '{}'", bytes.length, file, openOptions);

        synchronized (this.fileMonitor) {
            try {
                // A failed write is logged and not retried; the entry is dropped.
                Files.write(file, bytes, openOptions);
            } catch (IOException e) {
                log.warn("Failed to write to '{}'", file, e);
            }
        }
    }

    /**
     * By default the content is appended
     * to an existing file only.
     * <p>
     * If {@link Data#includeCreateFileOpenOption} is true
     * additional {@link OpenOption} {@link StandardOpenOption#CREATE}
     * will be included so the device output file is created
     * when it does not exist.
     *
     * @param data to be written used to determine if create file open option should be added
     * @return open options to use for writing
     */
    private OpenOption[] resolveOpenOptions(Data data) {
        if (data.includeCreateFileOpenOption) {
            return new OpenOption[]{StandardOpenOption.WRITE, StandardOpenOption.APPEND, StandardOpenOption.CREATE};
        }
        return new OpenOption[]{StandardOpenOption.WRITE, StandardOpenOption.APPEND};
    }

    /**
     * Times are epoch milliseconds, formatted in the JVM default time zone. For example, start
     * 1000 and duration 250 give a finish time of 1250. Each entry ends with two blank lines.
     */
    private String convert(Data data) {
        return "HEADER:\n" +
                "Address: " + data.address + "\n" +
                "Zone number: " + data.zoneNumber + "\n" +
                "Job type: " + data.jobType + "\n" +
                "Job  started: " + this.df.format(new Date(data.start)) + "\n" +
                "Job finished: " + this.df.format(new Date(data.start + data.duration)) + "\n" +
                "DEVICE OUTPUT START:\n" +
                data.text + "\n" +
                "DEVICE OUTPUT END:\n" + "\n" +
                "\n";
    }

    /**
     * Create a file for the specific zone
     * <p>
     * This should be called for device outputs to be stored.
     *
     * @param zone for which to create file
     * @throws IOException if there was issue creating a new file
     */
    public void create(ZoneEntity zone) throws IOException {
        final Path file = resolveFilePath(this.dirPath, zone.getUuid());
        log.debug("Creating new file '{}'", file);
        final boolean created;
        synchronized (this.fileMonitor) {
            // createNewFile checks and creates in one step and returns false if the file exists.
            // It throws if the directory is missing, because parent directories are not created.
            created = file.toFile().createNewFile();
        }
        if (created) {
            log.trace("File created");
        } else {
            log.trace("File already exist");
        }
    }


    /**
     * Delete a file for the specific zone
     *
     * @param zone correlate with the file to be deleted
     * @return true if the file was found and deleted
     * @throws IOException if there was issue deleting a file
     */
    public boolean delete(ZoneEntity zone) throws IOException {
        final Path file = resolveFilePath(this.dirPath, zone.getUuid());
        log.debug("Deleting file '{}'", file);
        final boolean deleted;
        synchronized (this.fileMonitor) {
            // Returns false when there was no file to delete.
            deleted = Files.deleteIfExists(file);
        }
        log.info("File has been deleted '{}'", deleted);
        return deleted;
    }

    /**
     * Read a content of the file and return the bytes
     *
     * @param zone for which to find a file
     * @return file contents as bytes
     * @throws IOException when file does not exist or other IO exception occurred
     */
    public byte[] get(ZoneEntity zone) throws IOException {
        final Path file = resolveFilePath(this.dirPath, zone.getUuid());
        log.debug("Reading file content '{}'", file);
        final byte[] fileContent;
        synchronized (this.fileMonitor) {
            // Throws NoSuchFileException if the zone has no file. The whole file is loaded into
            // memory, and it grows with every appended entry.
            fileContent = Files.readAllBytes(file);
        }
        log.trace("Read '{}' byte(s)", fileContent.length);
        return fileContent;
    }

    private Path resolveFilePath(Path dirPath, String zoneUuid) {
        // The zone UUID is used verbatim, giving one file per zone. For example, UUID abc maps to
        // device_output_abc.log.
        return dirPath.resolve(Paths.get(FILE_NAME_PREFIX + zoneUuid + FILE_EXTENSION));
    }

    @Builder
    private static class Data {
        @NonNull
        private final String zoneUuid;
        @NonNull
        private final String address;
        @NonNull
        private final String zoneNumber;
        @NonNull
        private final JobType jobType;
        @NonNull
        private final String text;
        private final long start;
        private final long duration;
        private final boolean includeCreateFileOpenOption;

        // only the length of the text is printed
        @Override
        public String toString() {
            return "Data{" +
                    "zoneUuid='" + zoneUuid + '\'' +
                    ", address='" + address + '\'' +
                    ", zoneNumber='" + zoneNumber + '\'' +
                    ", jobType=" + jobType +
                    ", text='" + text.length() + "' byte(s)" +
                    ", start=" + start +
                    ", duration=" + duration +
                    ", includeCreateFileOpenOption=" + includeCreateFileOpenOption +
                    '}';
        }
    }
}
