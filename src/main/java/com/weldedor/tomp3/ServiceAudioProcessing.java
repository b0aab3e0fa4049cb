/*
 * Extracts the audio of every segment in AppFlags.VIDEO_DETAILS_LIST, in list order, and appends
 * it to one new mp3 file on external storage. onStartCommand puts the service in the foreground.
 * onHandleIntent then holds a wake lock, starts the recorder through prepareRecorder and sums the
 * segment lengths. For each segment it opens a grabber with prepareImageGrabber, seeks to the
 * segment's start and records audio frames until its end, publishing progress through
 * AppFlags.progressVal. The loop stops early when AppFlags.isVideoDeleteConversionProgress is set.
 * Afterwards releaseResource, scanMediaCard and a final notification run, and the conversion flags
 * are cleared.
 */
package com.weldedor.tomp3;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.weldedor.tomp3.mycreations.ActivityAudioList;

import java.io.File;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

public class ServiceAudioProcessing extends IntentService {

    private FFmpegFrameRecorder mAudioRecorder;
    private FFmpegFrameGrabber mVideoFrameGrabber;
    private String outputAudioFile;
    File dir;
    String fname;
    PowerManager.WakeLock wakeLock;
    /**
     * These are static, so they outlive a service instance. The constructor resets previousProgress for
     * each new run.
     */
    static int previousProgress = 0;
    /**
     * Bounds of the current segment, scaled to the grabber's microsecond timestamps.
     */
    long startTime, endTime;

    /**
     * Sum of all segment lengths in microseconds; it is the divisor of the progress percentage.
     */
    static long totalVideoTime = 0;
    static long totalTime = 0;
    long max, min;
    boolean noAudio = false;

    /**
     * Microseconds already recorded from earlier segments, added so that progress keeps rising
     * across segments.
     */
    long prevTimeStamp = 0;

    public ServiceAudioProcessing() {
        super("AudioExtractor");
        previousProgress = 0;
    }

    /**
     * Runs before the intent is queued. It shows a foreground notification with id 4531, whose tap
     * opens ActivityProgressShow with notificationFlag 1. It then hands over to IntentService,
     * which runs onHandleIntent on its worker thread.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification notification = new Notification(R.drawable.ic_launcher,"Video-Mp3 Extractor,Merge Mp3", System.currentTimeMillis());
        Intent notificationIntent = new Intent(this, ActivityProgressShow.class);
        notificationIntent.putExtra("notificationFlag", 1);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,	notificationIntent, 0);
        notification.setLatestEventInfo(this, "Video-Mp3 Extractor", "Exporting Audio....",pendingIntent);
        startForeground(4531, notification);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The wake lock keeps the device awake for the whole export and is released in
        // releaseResource.
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK,
                "VideoToAudio");
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // Publishes the first segment's path and builds the recorder, whose channel count comes
        // from that first video.
        AppFlags.strVidPath = AppFlags.VIDEO_DETAILS_LIST.get(0).getVideoPath();
        prepareRecorder();
        totalTime = 0;
        // Segment times are stored in milliseconds and multiplied by 1000 into microseconds. Two
        // segments of 4,000 and 6,000 ms give a totalTime of 10,000,000.
        for (int c = 0; c < AppFlags.VIDEO_DETAILS_LIST.size(); c++) {
            min = AppFlags.VIDEO_DETAILS_LIST.get(c).getStartTime();
            max = AppFlags.VIDEO_DETAILS_LIST.get(c).getEndTime();
            min = min* 1000;
            max = max * 1000;
            totalTime=totalTime+(max-min);
        }
        totalVideoTime = totalTime;
        for (int c = 0; c < AppFlags.VIDEO_DETAILS_LIST.size(); c++) {
            prepareImageGrabber(AppFlags.VIDEO_DETAILS_LIST.get(c).getVideoPath());
            startTime = AppFlags.VIDEO_DETAILS_LIST.get(c).getStartTime();
            endTime = AppFlags.VIDEO_DETAILS_LIST.get(c).getEndTime();
            startTime = startTime * 1000;
            endTime = endTime * 1000;

            try {
                // Seeks only for a positive start; a start of 0 reads from the beginning of the
                // file.
                if (startTime != 0) {
                    if (startTime > 0) {
                        mVideoFrameGrabber.setTimestamp(startTime);
                    }
                }
            } catch (FrameGrabber.Exception e2) {
                e2.printStackTrace();
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            long timestamp = 0;
            try {
                Frame audioFrame;
                // Ends on one of three conditions: the cancel flag, a null frame at the end of the
                // file, or a timestamp at or past the segment end. Frames with an image are not
                // recorded, so only audio goes to the recorder, but their timestamps still advance
                // progress.
                while (true) {
                    if (AppFlags.isVideoDeleteConversionProgress) {
                        break;
                    }
                    audioFrame = mVideoFrameGrabber.grabFrame();
                    if (audioFrame != null) {
                        if (audioFrame.image == null) {
                            mAudioRecorder.record(audioFrame);
                        }

                        timestamp = mVideoFrameGrabber.getTimestamp();
                        // timestamp is the absolute source time, so timestamp minus startTime is the part
                        // of this segment done, and prevTimeStamp adds the parts done in earlier
                        // segments. For example, with a total of 10,000,000, a first segment of
                        // 4,000,000 and 2,500,000 into the second, the result is 65.0.
                        double progress = (((timestamp-startTime+prevTimeStamp)*100.0)/(totalVideoTime));

                        try {
                            // Rounds to one decimal. Where the locale writes a comma as the
                            // decimal mark, parseDouble throws and the value is truncated instead.
                            progress = Double.parseDouble(String.format("%.1f", progress));
                        } catch (Exception e) {
                            progress = (int) progress;
                        }

                        AppFlags.vidProcess = 0;
                        int percent = (int) progress;

                        // previousProgress only rises, so a lower percent, such as 38 after 40, is
                        // not published.
                        if (previousProgress <= percent) {
                            AppFlags.progressVal = percent;
                            previousProgress = AppFlags.progressVal;
                        }

                        if (timestamp >= endTime) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (FrameGrabber.Exception e1) {
                e1.printStackTrace();
            } catch (FrameRecorder.Exception e3) {
                e3.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Math.max stops a segment whose timestamp stayed below its start, such as timestamp 0
            // with a start of 3,000,000, from subtracting from the running total.
            prevTimeStamp = prevTimeStamp + Math.max(0, timestamp - startTime);

            try {
                // Each segment's grabber is stopped and released before the next one is opened.
                mVideoFrameGrabber.stop();
                mVideoFrameGrabber.release();
            } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
                e.printStackTrace();
            }
        }
        releaseResource();
        scanMediaCard();

        // Progress is forced to 100 whether the export finished, was cancelled or fell short of
        // the total, so readers of progressVal see the end.
        previousProgress = 100;
        AppFlags.progressVal = 100;

        String msg;
        // Cancellation takes precedence over the no-audio message.
        if (AppFlags.isVideoDeleteConversionProgress) {
            msg = "Exporting audio Cancel";
        } else if (noAudio) {
            msg = "Video have no audio.";
        } else {
            msg = "Export Successful";
        }
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("Video-Mp3 Extractor")
                        .setContentText(msg);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(1, mBuilder.build());

        mBuilder.setContentText(msg).setProgress(0, 0, false);
        mBuilder.setAutoCancel(true);
        Intent videoListIntent = new Intent(ServiceAudioProcessing.this, ActivityAudioList.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(ActivityMainLauncher.class);
        stackBuilder.addNextIntent(videoListIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotifyMgr.notify(1, mBuilder.build());
        mNotifyMgr.cancel(1);

        // Clearing both flags marks the conversion as over, and keeps this run's cancel request
        // from stopping the next run's loop.
        AppFlags.isVideoConversionProgress = false;
        AppFlags.isVideoDeleteConversionProgress = false;
    }

    /**
     * Output goes to CE_VideoToAudio under external storage, and is named with the current time in
     * milliseconds so each run writes a new file. The path is published in AppFlags.strAudioPath.
     * The local grabber hides the field of the same name and is stopped in finally, so it serves
     * only to read the channel count.
     */
    private void prepareRecorder() {
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CE_VideoToAudio";
        dir = new File(file_path);
        if (!dir.exists())
            dir.mkdirs();
        outputAudioFile = dir.getAbsolutePath() + "/CE_Audio_" + System.currentTimeMillis() + ".mp3";

        AppFlags.strAudioPath = outputAudioFile;

        FFmpegFrameGrabber mVideoFrameGrabber = new FFmpegFrameGrabber(AppFlags.VIDEO_DETAILS_LIST.get(0).getVideoPath());
        try {
            mVideoFrameGrabber.start();
            // Without an audio track the recorder has no stream and cannot start.
            noAudio = mVideoFrameGrabber.getAudioChannels() == 0;
            mAudioRecorder = new FFmpegFrameRecorder(outputAudioFile,
                    mVideoFrameGrabber.getAudioChannels());
            mAudioRecorder.setVideoCodec(avcodec.AV_CODEC_ID_RAWVIDEO);
            mAudioRecorder.setFormat("mp3");
            mAudioRecorder.start();

        } catch (FrameRecorder.Exception fe) {
            fe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mVideoFrameGrabber.stop();
                mVideoFrameGrabber.release();
            } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the media scanner to index the new file; when the scan completes, the two conversion
     * flags are cleared again. Any exception from the call is ignored.
     */
    private void scanMediaCard() {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputAudioFile}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            AppFlags.isVideoConversionProgress = false;
                            AppFlags.isVideoDeleteConversionProgress = false;
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Stops the recorder, then the last grabber, then drops the wake lock, even when a stop throws.
     * All exceptions are swallowed.
     */
    private void releaseResource() {
        try {
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
                mAudioRecorder.release();
                mAudioRecorder = null;
            }
            if (mVideoFrameGrabber != null) {
                mVideoFrameGrabber.stop();
                mVideoFrameGrabber.release();
                mVideoFrameGrabber = null;
            }
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
        } catch (Exception e) {
        } finally {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }


    /**
     * Opens the grabber for one segment's video and stores it in the field that the loop reads; a
     * start failure is only printed.
     */
    private void prepareImageGrabber(String vidPath) {
        mVideoFrameGrabber = new FFmpegFrameGrabber(vidPath);
        try {
            mVideoFrameGrabber.start();
        } catch (FrameGrabber.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast reports no audio when noAudio was set by prepareRecorder, and "Done!" otherwise,
     * including after a cancel.
     */
    @Override
    public void onDestroy() {
        if (noAudio) {
            Toast.makeText(this, "Video have no audio.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "Done!", Toast.LENGTH_SHORT).show();
        }
        super.onDestroy();
    }
}
