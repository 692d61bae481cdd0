// Stand-in for the AWS Kinesis recorder (aws-android-sdk-kinesis, not served; its Kinesis server can't be had):
// saveRecord keeps each record as a file in its folder, submitAllRecords moves them, in order, to the folder's
// submitted log ("submitted.log": one "stream<TAB>record" line each) instead of sending them.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class KinesisRecorder {
    static final String RECORDS_DIR = "records";
    static final String SUBMITTED_LOG = "submitted.log";

    private final File mDirectory;
    private long mNextRecord;

    /**
     * Region and credentials are ignored here; the real recorder uses them to reach Kinesis.
     */
    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        mDirectory = directory;
        new File(mDirectory, RECORDS_DIR).mkdirs();
    }

    public synchronized void saveRecord(String data, String streamName) {
        File record = new File(new File(mDirectory, RECORDS_DIR),
                String.format("%d-%06d.%s", System.currentTimeMillis(), mNextRecord++, streamName));
        try {
            Files.write(record.toPath(), data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Could not save the record", e);
        }
    }

    public synchronized void submitAllRecords() {
        File[] records = new File(mDirectory, RECORDS_DIR).listFiles();
        if (records == null) {
            return;
        }
        Arrays.sort(records);
        try (FileWriter log = new FileWriter(new File(mDirectory, SUBMITTED_LOG), true)) {
            for (File record : records) {
                String name = record.getName();
                String stream = name.substring(name.indexOf('.') + 1);
                log.write(stream + "\t" + new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8) + "\n");
                record.delete();
            }
        } catch (IOException e) {
            throw new AmazonClientException("Could not submit the records", e);
        }
    }
}
